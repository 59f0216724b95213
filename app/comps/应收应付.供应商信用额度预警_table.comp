# 应收应付: 供应商信用额度预警, the suppliers' credit limits against what is owed to them as SS:供应商信用额度预警查询 answers them; a row over its limit (crestatus 1) shows red
名称=应收应付.供应商信用额度预警_table
类型=表格
描述=供应商信用额度预警
表=pub_supplyer
视图=pub_supplyer
只读=true
列=supplyid,number,供应商ID,主键,隐藏
列=supplycode,varchar,供应商编码
列=supplyname,varchar,供应商
列=controlmoney,number,信用额度,格式=#,##0.00
列=arrears,number,欠款金额,格式=#,##0.00
列=debitmoney,number,超额金额,格式=#,##0.00
列=debitrate,number,超额比例(%),格式=#,##0.00
列=crestatus,number,信用状态,编辑=combobox,下拉=0:未超额;1:超额
查询列=supplycode
查询列=crestatus
