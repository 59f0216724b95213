# 项目
名称=基础数据.项目_card
类型=卡片
描述=项目
表=pub_project
视图=pub_project_v
列=projectid,number,项目ID,主键,隐藏,序列=pub_project_seq
列=projectcode,varchar,项目编码
列=projectname,varchar,项目名称
列=accountsetid,number,账套ID,隐藏
列=opcode,varchar,助记码
列=selfflag,number,部门标志
列=isleaf,number,明细,编辑=checkbox
列=typecode,varchar,类型编码
列=usestatus,number,状态,只读,编辑=combobox,下拉=1:启用;0:停用
