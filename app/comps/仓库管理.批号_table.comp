# 仓库管理: 批号
名称=仓库管理.批号_table
类型=表格
描述=批号
表=t_busi_lot
视图=t_busi_lot
列=accountsetid,number,accountsetid,隐藏
列=credate,date,制单日期
列=factoryname,varchar,factoryname
列=goodsid,number,goodsid,隐藏
列=inputmanid,number,inputmanid,隐藏
列=invaliddate,date,invaliddate
列=lotid,number,lotid,主键,隐藏,序列=t_busi_lot_seq
列=lotmemo,varchar,lotmemo
列=lotno,varchar,批号
列=prodate,date,prodate
