# 部门
名称=基础数据.部门_tree
类型=树
描述=部门
表=pub_company
视图=pub_dept_v
编码列=companycode
标题列=companyname
列=companyid,number,部门ID,主键,隐藏
列=companycode,varchar,部门编码
列=companyname,varchar,部门名称
