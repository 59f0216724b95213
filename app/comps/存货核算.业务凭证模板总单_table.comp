# 业务凭证模板: 一种业务单据的凭证字与单号来源
名称=存货核算.业务凭证模板总单_table
类型=表格
描述=凭证模板
表=t_busi_voutemplate_doc
视图=t_busi_voutemplate_doc_v
列=seqid,number,模板ID,主键,隐藏,序列=t_busi_voutemplate_doc_seq
列=tempno,varchar,模板编码,宽=80
列=tempname,varchar,模板名称,宽=140
列=vouchertypeid,number,凭证字,编辑=combobox,下拉表=t_gl_vouchertype:vouchertypeid:vouchertypename,宽=60
列=businocol,varchar,摘要单号来源,编辑=combobox,宽=140
列=defaultflag,number,默认,只读,编辑=checkbox,宽=40
列=sysflag,number,系统模板,只读,编辑=checkbox,宽=60
列=inputmanname,varchar,制单人,非库列,只读,宽=70
列=credate,date,制单日期,只读,宽=90
列=typeid,number,业务类型,隐藏
列=inputmanid,number,inputmanid,隐藏
列=accountsetid,number,账套ID,隐藏
