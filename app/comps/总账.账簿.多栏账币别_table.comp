# 多栏币别
名称=总账.账簿.多栏账币别_table
类型=表格
描述=多栏币别
表=t_gl_multiple_fmdtl
视图=t_gl_multiple_fmdtl_v
列=seqid,number,序号,主键,隐藏,序列=t_gl_multiple_fmdtl_seq
列=masterid,number,方案ID,隐藏
列=fmid,number,币别ID,隐藏
列=fmname,varchar,币别,只读,宽=100,不更新
列=istrue,number,选用,只读,编辑=checkbox,宽=50
列=accountsetid,number,账套ID,隐藏
