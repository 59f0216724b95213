# 账龄分段
名称=总账.账龄分段_table
类型=表格
描述=账龄分段
表=t_gl_aging_scheme
视图=t_gl_aging_scheme
列=seqid,number,seqid,主键,隐藏,序列=t_gl_aging_scheme_seq
列=commodityid,number,序号,隐藏
列=periodtype,number,期间类型,编辑=combobox,下拉=1:年;2:月;3:天,宽=70
列=periodnum,varchar,账龄,宽=70
列=startnum,number,起始,只读,宽=70
列=endnum,number,截止,只读,宽=70
列=memo,varchar,说明,只读,宽=200
列=caseid,number,caseid,隐藏
列=accountsetid,number,账套ID,隐藏
