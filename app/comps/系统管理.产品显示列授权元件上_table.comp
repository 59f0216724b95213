# 系统管理: 产品显示列授权, the table components of the page chosen on the left
名称=系统管理.产品显示列授权元件上_table
类型=表格
描述=元件
只读=true
列=compname,varchar,元件名,非库列,宽=200
列=compdesc,varchar,元件,非库列,宽=160
