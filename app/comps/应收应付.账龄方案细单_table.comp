# 应收应付: 账龄方案明细
名称=应收应付.账龄方案细单_table
类型=表格
描述=账龄方案明细
表=t_ss_aging_scheme
视图=t_ss_aging_scheme
列=caseid,number,caseid,隐藏
列=seqid,number,seqid,主键,隐藏,序列=t_ss_aging_scheme_seq
列=commodityid,number,序号,隐藏
列=accountsetid,number,accountsetid,隐藏
列=periodtype,number,期间类型,编辑=combobox,下拉=1:年;2:月;3:天
列=periodnum,varchar,账龄
列=startnum,number,起始,只读
列=endnum,number,截止,只读
列=memo,varchar,说明,只读
