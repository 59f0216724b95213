# 货品成本
名称=存货核算.货品成本_table
类型=表格
描述=货品成本
表=t_sk_def_cost
视图=t_sk_def_cost_v
列=goodscode,varchar,货品编码,非库列,宽=90,帮助=com.callebex.tfn.base.hov.GoodsHov:goodscode:goodsid>goodsid;goodscode>goodscode;goodsname>goodsname
列=goodsname,varchar,货品名称,非库列,只读,宽=160
列=costprice,number,成本单价,小数=2,宽=100
列=accountsetid,number,账套ID,隐藏
列=goodsid,number,goodsid,隐藏
列=seqid,number,seqid,主键,隐藏,序列=t_sk_def_cost_seq
