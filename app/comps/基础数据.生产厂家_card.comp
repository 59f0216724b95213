# 生产厂家
名称=基础数据.生产厂家_card
类型=卡片
描述=生产厂家
表=t_busi_factory
视图=t_busi_factory
列=factoryid,number,厂家ID,主键,隐藏,序列=t_busi_factory_seq
列=factorycode,varchar,厂家编码
列=factoryname,varchar,厂家名称
列=accountsetid,number,账套ID,隐藏
