# 系统管理: 产品显示列授权, the columns of the chosen component and whether each is hidden from the user or group
名称=系统管理.产品显示列授权元件下_table
类型=表格
描述=显示列
列=colname,varchar,列名,非库列,只读,宽=140
列=coltitle,varchar,列标题,非库列,只读,宽=160
列=ishide,number,隐藏,非库列,编辑=checkbox,宽=60
列=isdbdata,number,已保存,非库列,隐藏
列=seqid,number,序号,非库列,隐藏
