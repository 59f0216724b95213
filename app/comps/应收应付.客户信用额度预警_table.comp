# 应收应付: 客户信用额度预警, the customers' credit limits against their arrears as SS:客户信用额度预警查询 answers them; a row over its limit (crestatus 1) shows red
名称=应收应付.客户信用额度预警_table
类型=表格
描述=客户信用额度预警
表=pub_customer
视图=pub_customer
只读=true
列=customid,number,客户ID,主键,隐藏
列=customcode,varchar,客户编码
列=customname,varchar,客户
列=controlmoney,number,信用额度,格式=#,##0.00
列=arrears,number,欠款金额,格式=#,##0.00
列=debitmoney,number,超额金额,格式=#,##0.00
列=debitrate,number,超额比例(%),格式=#,##0.00
列=crestatus,number,信用状态,编辑=combobox,下拉=0:未超额;1:超额
查询列=customcode
查询列=crestatus
