# 应收应付: 收款单表尾
名称=应收应付.收款单表尾_card
类型=卡片
描述=收款单表尾
表=t_acc_sarec
视图=t_acc_sarec_v
列=accountsetid,number,accountsetid,隐藏
列=appdate,date,审核日期
列=appmanid,number,appmanid,隐藏
列=credate,date,制单日期
列=inputmanid,number,inputmanid,隐藏
列=sarecid,number,sarecid,主键,隐藏,序列=t_acc_sarec_seq
列=usestatus,number,状态,编辑=combobox,下拉=0:未审核;1:已审核
列=voucherid,number,voucherid,隐藏
列=summary,varchar,摘要
列=voucherflag,number,已生成凭证,编辑=checkbox
列=voucherno,varchar,凭证号
