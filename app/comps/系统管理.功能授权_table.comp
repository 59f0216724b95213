# 系统管理: 功能授权, the permission items (产品.功能.能否<动作>) the grants are made of; FuncAuthController
# numbers each from the code of its 产品.功能.操作组 (t_sys_operate_menu_dtl)
名称=系统管理.功能授权_table
类型=表格
描述=功能授权
表=t_sys_operate_menu
视图=t_sys_operate_menu
列=seqid,number,序号,主键,隐藏,序列=t_sys_operate_menu_seq
列=prodname,varchar,产品,宽=100
列=modulename,varchar,功能,宽=140
列=opgroupname,varchar,操作组,宽=120
列=authmenuname,varchar,权限项,宽=120
列=ordernum,varchar,编码,宽=100
列=qryauthflag,number,查询授权,编辑=checkbox,宽=60
列=usestatus,number,启用,编辑=combobox,下拉=1:启用;0:停用,宽=60
列=checkversion,number,版本,隐藏
