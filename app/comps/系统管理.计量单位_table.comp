# 计量单位
名称=系统管理.计量单位_table
类型=表格
描述=计量单位
表=t_busi_units_dtl
视图=t_busi_units_dtl_v
列=unitid,number,单位ID,主键,隐藏,序列=t_busi_units_dtl_seq
列=unit,varchar,计量单位,宽=100
列=converrate,number,换算率,宽=80
列=isbasic,number,基本单位,编辑=checkbox,宽=60
列=convermode,number,换算方式,宽=70
列=invalid,number,停用,编辑=checkbox,宽=50
列=accountsetid,number,账套ID,隐藏
列=unitsid,number,unitsid,隐藏
列=unitscode,varchar,单位组编码,只读,不更新
列=unitsname,varchar,单位组名称,只读,不更新
