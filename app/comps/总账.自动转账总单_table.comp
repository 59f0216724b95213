# 自动转账模板
名称=总账.自动转账总单_table
类型=表格
描述=转账模板
表=t_gl_transfertemplate
视图=t_gl_transfertemplate
列=transferid,number,模板ID,主键,隐藏,序列=t_gl_transfertemplate_seq
列=isselect,number,选择,非库列,只读,编辑=checkbox,宽=40
列=transferorder,number,顺序,宽=50
列=transfername,varchar,模板名称,宽=200
列=vouchertypeid,number,凭证字,宽=70
列=periodrange,varchar,期间范围,只读,宽=120
列=rangeinfo,varchar,期间,隐藏
列=lastransmonth,date,最后转账日期,只读,宽=100
列=usestatus,number,启用,编辑=checkbox,宽=50
列=accyear,number,会计年度,非库列,隐藏
列=accountsetid,number,账套ID,隐藏
