# 科目类别
名称=总账.科目类型_tree
类型=树
描述=科目类别
表=t_gl_accounttype
视图=t_gl_accounttype
编码列=accounttypecode
标题列=accounttypename
列=accounttypeid,number,类别ID,主键,隐藏,序列=t_gl_accounttype_seq
列=accounttypecode,varchar,类别编码
列=accounttypename,varchar,类别名称
列=typeflag,varchar,类别标志,隐藏
列=isleaf,number,明细,隐藏
