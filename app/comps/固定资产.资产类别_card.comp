# 资产类别
名称=固定资产.资产类别_card
类型=卡片
描述=资产类别
表=t_fa_class
视图=t_fa_class_v
列=classid,number,类别ID,主键,隐藏,序列=t_fa_class_seq
列=classcode,varchar,类别编码
列=classname,varchar,类别名称
列=coderule,varchar,编码规则,宽=100
列=depremethodid,number,折旧方法,编辑=combobox,下拉=10:平均年限法(基于净值);15:平均年限法(基于原值);20:双倍余额递减法(转平均年限法);30:双倍余额递减法;40:年数总和法;50:工作量法
列=accountsetid,number,账套ID,隐藏
列=currcode,varchar,currcode
