# 仓库管理: 出入库查询
名称=仓库管理.出入库查询_table
类型=表格
描述=出入库查询
表=t_st_io_anddtl_rpt_v
视图=t_st_io_anddtl_rpt_v
只读=true
列=comefrom,varchar,来源,非库列
列=sourceid,number,sourceid,非库列,隐藏
