# 计量单位组
名称=基础数据.计量单位组_table
类型=表格
描述=计量单位组
表=t_busi_units
视图=t_busi_units
列=unitsid,number,单位组ID,主键,隐藏,序列=t_busi_units_seq
列=unitscode,varchar,单位组编码,宽=100
列=unitsname,varchar,单位组名称,宽=160
列=accountsetid,number,账套ID,隐藏
