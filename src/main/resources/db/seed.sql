-- What a new installation holds: the system operator in the system administrators' group (grpid 0),
-- the depreciation methods the fixed-asset jobs (DepreService) know by id, the one-row t_sys_virtual
-- and the system dictionaries.
-- The operator -1 is the system administrator (the admin tool shows it every account set),
-- the password is stored as typed, and the login compares it as typed.
insert into t_sys_operator_grp (grpid, groupname, accgrpid, usestatus, recflag) values (0, '系统管理员组', 0, 1, 0);
insert into t_sys_operator (operatorid, operatorcode, operatorname, password, accgrpid, usestatus, recflag) values (-1, 'admin', '系统管理员', 'admin', 0, 1, 0);
insert into t_sys_operator_to_grp (seqid, operatorid, grpid) values (1, -1, 0);
insert into t_fa_depremethod (methodid, methodname, memo) values (10, '平均年限法(基于净值)', '月折旧额=(原值-累计折旧-已计提折旧-预留价值)/(预计使用月份-已使用月份)');
insert into t_fa_depremethod (methodid, methodname, memo) values (15, '平均年限法(基于原值)', '月折旧额=(原值-预留价值)/预计使用月份');
insert into t_fa_depremethod (methodid, methodname, memo) values (20, '双倍余额递减法(转平均年限法)', '年折旧率=2/预计使用年限,月折旧率=年折旧率/12;后期改按平均年限法计提');
insert into t_fa_depremethod (methodid, methodname, memo) values (30, '双倍余额递减法', '年折旧率=2/预计使用年限,月折旧率=年折旧率/12');
insert into t_fa_depremethod (methodid, methodname, memo) values (40, '年数总和法', '年折旧率=尚可使用年数/(预计使用年限×(预计使用年限+1)/2)');
insert into t_fa_depremethod (methodid, methodname, memo) values (50, '工作量法', '月折旧额=(原值-累计折旧-预留价值)/剩余工作总量×本月工作量');
-- t_sys_virtual holds one row: the analysis jobs (AnalysisProc) compute expressions by selecting them from it.
insert into t_sys_virtual (v) values ('X');
-- The system dictionaries (T_SYS_DDL keyword, T_SYS_DDL_DTL ddlid and ddlname) behind the drop-down columns
-- whose codes the program itself tests.
insert into t_sys_ddl (sysid, keyword) values (1, 'GL_DIRECTION');
insert into t_sys_ddl_dtl (sysid, ddlid, ddlname) values (1, 1, '借');
insert into t_sys_ddl_dtl (sysid, ddlid, ddlname) values (1, 2, '贷');
insert into t_sys_ddl (sysid, keyword) values (2, 'GL_CASHBANK');
insert into t_sys_ddl_dtl (sysid, ddlid, ddlname) values (2, 1, '现金');
insert into t_sys_ddl_dtl (sysid, ddlid, ddlname) values (2, 2, '银行');
insert into t_sys_ddl_dtl (sysid, ddlid, ddlname) values (2, 3, '现金等价物');
insert into t_sys_ddl (sysid, keyword) values (3, 'GL_CONTROLSYSTEM');
insert into t_sys_ddl_dtl (sysid, ddlid, ddlname) values (3, 1, '固定资产');
insert into t_sys_ddl (sysid, keyword) values (4, 'GL_VERI_TYPE');
insert into t_sys_ddl_dtl (sysid, ddlid, ddlname) values (4, 1, '金额核销');
insert into t_sys_ddl_dtl (sysid, ddlid, ddlname) values (4, 2, '数量核销');
insert into t_sys_ddl (sysid, keyword) values (5, 'GL_VERI_STATUS');
insert into t_sys_ddl_dtl (sysid, ddlid, ddlname) values (5, 0, '未核销');
insert into t_sys_ddl_dtl (sysid, ddlid, ddlname) values (5, 1, '部分核销');
insert into t_sys_ddl_dtl (sysid, ddlid, ddlname) values (5, 2, '全部核销');
insert into t_sys_ddl (sysid, keyword) values (6, 'GL_VERI_SORT');
insert into t_sys_ddl_dtl (sysid, ddlid, ddlname) values (6, 1, '按业务日期');
insert into t_sys_ddl_dtl (sysid, ddlid, ddlname) values (6, 2, '按业务号');
insert into t_sys_ddl (sysid, keyword) values (7, 'SYS_CONVERTYPE');
insert into t_sys_ddl_dtl (sysid, ddlid, ddlname) values (7, 0, '原币×汇率');
insert into t_sys_ddl_dtl (sysid, ddlid, ddlname) values (7, 1, '原币÷汇率');
insert into t_sys_ddl (sysid, keyword) values (8, 'SYS_BUSI_GENVOUTYPE');
insert into t_sys_ddl_dtl (sysid, ddlid, ddlname) values (8, 1, '逐张生成');
insert into t_sys_ddl_dtl (sysid, ddlid, ddlname) values (8, 2, '按单据类型汇总生成');
insert into t_sys_ddl_dtl (sysid, ddlid, ddlname) values (8, 3, '汇总生成');
insert into t_sys_ddl (sysid, keyword) values (9, 'CM_STANDARD');
insert into t_sys_ddl_dtl (sysid, ddlid, ddlname) values (9, 1, '白联标准');
insert into t_sys_ddl_dtl (sysid, ddlid, ddlname) values (9, 2, '蓝联标准');
insert into t_sys_ddl (sysid, keyword) values (10, 'SYS_ST_COMEFROM');
insert into t_sys_ddl_dtl (sysid, ddlid, ddlname) values (10, 0, '期初');
insert into t_sys_ddl_dtl (sysid, ddlid, ddlname) values (10, 1, '采购入库');
insert into t_sys_ddl_dtl (sysid, ddlid, ddlname) values (10, 2, '采购退货');
insert into t_sys_ddl_dtl (sysid, ddlid, ddlname) values (10, 3, '销售出库');
insert into t_sys_ddl_dtl (sysid, ddlid, ddlname) values (10, 4, '销售退货');
insert into t_sys_ddl_dtl (sysid, ddlid, ddlname) values (10, 5, '其他入库');
insert into t_sys_ddl_dtl (sysid, ddlid, ddlname) values (10, 6, '其他出库');
insert into t_sys_ddl_dtl (sysid, ddlid, ddlname) values (10, 7, '调拨出库');
insert into t_sys_ddl_dtl (sysid, ddlid, ddlname) values (10, 8, '调拨入库');
insert into t_sys_ddl_dtl (sysid, ddlid, ddlname) values (10, 9, '报溢入库');
insert into t_sys_ddl_dtl (sysid, ddlid, ddlname) values (10, 10, '报损出库');
insert into t_sys_ddl_dtl (sysid, ddlid, ddlname) values (10, 11, '领料出库');
insert into t_sys_ddl_dtl (sysid, ddlid, ddlname) values (10, 12, '退料入库');
insert into t_sys_ddl_dtl (sysid, ddlid, ddlname) values (10, 20, '产成品入库');
insert into t_sys_ddl_dtl (sysid, ddlid, ddlname) values (10, 21, '组装产成品入库');
insert into t_sys_ddl_dtl (sysid, ddlid, ddlname) values (10, 22, '组装材料出库');
insert into t_sys_ddl_dtl (sysid, ddlid, ddlname) values (10, 23, '拆卸产成品出库');
insert into t_sys_ddl_dtl (sysid, ddlid, ddlname) values (10, 24, '拆卸材料入库');
insert into t_sys_ddl_dtl (sysid, ddlid, ddlname) values (10, 25, '产成品退库');
