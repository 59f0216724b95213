# 仓库管理: 出库汇总查询
名称=仓库管理.出库汇总查询报表_table
类型=表格
描述=出库汇总查询
表=t_st_outsum_rpt_v
视图=t_st_outsum_rpt_v
列=companyid,number,companyid,非库列,隐藏
列=goodsauxname,varchar,辅助属性,非库列
列=goodsid,number,goodsid,非库列,隐藏
列=lotid,number,lotid,非库列,隐藏
列=storeid,number,storeid,非库列,隐藏
