# The 货品 a help page offers (hov.系统货品选择帮助页面)
名称=系统管理.货品缓存
类型=搜索表格
描述=货品
视图=pub_goods_v
列=goodsid,number,货品ID,隐藏
列=goodscode,varchar,编码,宽=120
列=goodsname,varchar,名称,宽=200
列=accountsetid,number,账套ID,隐藏
查询列=accountsetid
