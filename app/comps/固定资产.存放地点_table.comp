# 固定资产: 存放地点 (where assets are kept)
名称=固定资产.存放地点_table
类型=表格
描述=存放地点
表=t_fa_place
视图=t_fa_place
列=placeid,number,地点ID,主键,隐藏,序列=t_fa_place_seq
列=accountsetid,number,账套ID,隐藏
列=placecode,varchar,地点编码,宽=100
列=placename,varchar,地点名称,宽=200
