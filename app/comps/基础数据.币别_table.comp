# 币别
名称=基础数据.币别_table
类型=表格
描述=币别
表=pub_formoney
视图=pub_formoney_v
列=fmid,number,币别ID,主键,隐藏,序列=pub_formoney_seq
列=fmname,varchar,币别,宽=100
列=symbol,varchar,符号,宽=60
列=exchange,number,汇率,宽=80
列=fmflag,number,类别,编辑=combobox,下拉=0:本位币;1:外币;2:综合本位币;3:全币别,宽=90
列=accountsetid,number,账套ID,隐藏
列=convertype,number,折算方式,编辑=combobox,下拉=0:乘汇率;1:除汇率
列=extype,number,汇率类型,编辑=combobox,下拉=0:固定汇率;1:浮动汇率
