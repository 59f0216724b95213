# 总账: 结转损益 entries (profit-and-loss accounts and the account each is carried to)
名称=总账.结转损益细单_table
类型=表格
描述=结转损益分录
表=t_gl_transferprofitloss
视图=t_gl_transferprofitloss_dtl_v
列=seqid,number,序号,主键,隐藏,序列=t_gl_transferprofitloss_seq
列=accountsetid,number,账套ID,隐藏
列=accountid,number,损益科目ID,隐藏
列=accountcode,varchar,损益科目编码,只读,宽=100
列=accountname,varchar,损益科目名称,只读,宽=180
列=typeflag,varchar,科目类别,隐藏
列=destaccountid,number,结转科目ID,隐藏
列=destaccountcode,varchar,结转科目编码,宽=100,帮助=com.callebex.tfn.base.hov.AccountHov:destaccountcode:accountid>destaccountid;accountcode>destaccountcode;accountname>destaccountname
列=destaccountname,varchar,结转科目名称,只读,宽=180
