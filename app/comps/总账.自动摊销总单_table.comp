# 自动摊销方案: the voucher type and number of periods a scheme is spread over, its status and progress
名称=总账.自动摊销总单_table
类型=表格
描述=摊销方案
表=t_gl_amortize
视图=t_gl_amortize
列=masterid,number,方案ID,主键,隐藏,序列=t_gl_amortize_seq
列=amortzatecode,varchar,编码,宽=80
列=voucherreference,varchar,摘要,宽=200
列=vouchertypeid,number,凭证字,编辑=combobox,下拉表=t_gl_vouchertype:vouchertypeid:vouchertypename,宽=70
列=amortmonth,number,摊销期间数,宽=80
列=alreadmonth,number,已摊销期间,只读,宽=80
列=amortstats,number,状态,只读,编辑=combobox,下拉=0:临时;1:待摊销;2:正在摊销;3:摊销完成;4:终止,宽=70
列=lastyear,number,上次摊销年度,只读,宽=90
列=lastmonth,number,上次摊销期间,只读,宽=90
列=accountsetid,number,账套ID,隐藏
