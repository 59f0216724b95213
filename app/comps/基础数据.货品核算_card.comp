# 核算信息
名称=基础数据.货品核算_card
类型=卡片
描述=核算信息
表=pub_goods
视图=pub_goods_v
列=goodsid,number,货品ID,主键,隐藏
列=accmode,number,计价方式,编辑=combobox,下拉=1:月底加权;2:移动加权;3:先进先出;4:个别计价
列=islot,number,批号管理,编辑=checkbox
列=isbatch,number,批次管理,编辑=checkbox
列=costprice,number,成本价,小数=2
列=sarate,number,销售税率
列=surate,number,采购税率
列=storeid,number,仓库ID,隐藏
列=storename,varchar,仓库,只读,帮助=com.callebex.tfn.base.hov.StoreHov:storename:storeid>storeid;storename>storename,不更新
列=posid,number,货位ID,隐藏
列=posno,varchar,货位,只读,帮助=com.callebex.tfn.base.hov.BusiPHov:posno:posid>posid;posno>posno,不更新
