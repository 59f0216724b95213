# 系统管理: 产品清单, the licensed products and their modules (ProdManager), as a tree
名称=系统管理.产品清单_tree
类型=树
描述=产品模块
编码列=modulecode
标题列=modulename
列=modulecode,varchar,模块编码
列=modulename,varchar,模块,主键
