# 折旧方法
名称=固定资产.折旧方法_table
类型=表格
描述=折旧方法
表=t_fa_depremethod
视图=t_fa_depremethod
列=methodid,number,折旧方法ID,主键,隐藏,序列=t_fa_depremethod_seq
列=methodname,varchar,折旧方法,宽=160
列=memo,varchar,说明,宽=300
