# 单据编号规则
名称=基础数据.单据编号规则_table
类型=表格
描述=单据编号规则
表=t_busi_billno_rule
视图=t_busi_billno_rule
列=ruleid,number,规则ID,主键,隐藏,序列=t_busi_billno_rule_seq
列=billtypes,number,单据类型,编辑=combobox,下拉=1:采购单据;2:销售单据;3:出入库单;5:采购发票;6:销售发票;7:收款单;8:付款单;9:销售赠送;10:BOM表;11:工程任务单;12:生产任务单;13:领料验收单;14:共享费用表;15:组装单;16:核销表,宽=120
列=prefix,varchar,编号前缀,宽=100
列=numlen,number,流水号长度,宽=80
列=accountsetid,number,账套ID,隐藏
