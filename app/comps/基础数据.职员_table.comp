# 职员
名称=基础数据.职员_table
类型=表格
描述=职员
表=pub_employee
视图=pub_employee_v
列=employeeid,number,职员ID,主键,隐藏,序列=pub_employee_seq
列=employeecode,varchar,职员编码,宽=90
列=employeename,varchar,职员姓名,宽=120
列=sex,number,性别,编辑=combobox,下拉=1:男;2:女,宽=50
列=deptid,number,部门ID,隐藏
列=deptcode,varchar,部门编码,只读,宽=90,不更新
列=deptname,varchar,部门,只读,宽=120,不更新
列=operatorid,number,对应用户ID,隐藏
列=usestatus,number,状态,只读,编辑=combobox,下拉=1:启用;0:停用,宽=50
列=memo,varchar,备注,宽=150
列=accountsetid,number,账套ID,隐藏
列=opcode,varchar,助记码
