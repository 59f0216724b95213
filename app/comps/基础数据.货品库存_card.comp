# 价格库存
名称=基础数据.货品库存_card
类型=卡片
描述=价格库存
表=pub_goods
视图=pub_goods_v
列=goodsid,number,货品ID,主键,隐藏
列=saprice,number,销售价,小数=2
列=salimitprice,number,最低售价,小数=2
列=suprice,number,采购价,小数=2
列=sulimitprice,number,最高进价,小数=2
列=saveqty,number,安全库存
列=validperiod,number,保质期
