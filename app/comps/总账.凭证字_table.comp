# 凭证字
名称=总账.凭证字_table
类型=表格
描述=凭证字
表=t_gl_vouchertype
视图=t_gl_vouchertype
列=vouchertypeid,number,凭证字ID,主键,隐藏,序列=t_gl_vouchertype_seq
列=shortname,varchar,凭证字,宽=60
列=vouchertypename,varchar,名称,宽=160
列=serialnumlen,varchar,序号长度,宽=70
列=limitmutidc,varchar,限制多借多贷,编辑=checkbox,宽=90
列=usestatus,number,启用,编辑=checkbox,宽=50
列=accountsetid,number,账套ID,隐藏
