# 仓库管理: 批次
名称=仓库管理.批次_table
类型=表格
描述=批次
表=t_busi_batch
视图=t_busi_batch
列=accountsetid,number,accountsetid,隐藏
列=batchid,number,batchid,主键,隐藏,序列=t_busi_batch_seq
列=batchno,varchar,批次
列=costprice,number,costprice
列=credate,date,制单日期
列=goodsid,number,goodsid,隐藏
列=goodsunitid,number,goodsunitid,隐藏
列=inputmanid,number,inputmanid,隐藏
列=sourceid,number,sourceid,隐藏
列=sourcetable,number,sourcetable
