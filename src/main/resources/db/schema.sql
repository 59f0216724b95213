-- Schema of a new installation: the tables, sequences and views the program uses (Oracle SQL).
-- Each table <name> has its sequence <name>_seq for new keys.
create table nfn_account (
	accountid VARCHAR2(200),
	accountsetid NUMBER,
	accyear NUMBER,
	isleaf NUMBER,
	direction NUMBER
);
create table nfn_accountbalance (
	accmonth NUMBER,
	accountid VARCHAR2(200),
	accountsetid NUMBER,
	accyear NUMBER,
	companyid VARCHAR2(200),
	departmentid VARCHAR2(200),
	employeeid VARCHAR2(200),
	goodsid VARCHAR2(200),
	projectid VARCHAR2(200),
	credit NUMBER,
	debit NUMBER,
	creditqty NUMBER,
	debitqty NUMBER,
	urcredit NUMBER,
	urcreditqty NUMBER,
	urdebit NUMBER,
	urdebitqty NUMBER,
	ytdcredit NUMBER,
	ytdcreditqty NUMBER,
	ytddebit NUMBER,
	ytddebitqty NUMBER,
	beginbalance NUMBER,
	beginqty NUMBER
);
create table nfn_accountperiod (
	accmonth NUMBER,
	accountsetid NUMBER,
	accyear NUMBER,
	enddate DATE
);
create table nfn_accountset (
	accountsetid NUMBER,
	accountsetname VARCHAR2(200),
	companyname VARCHAR2(200),
	manager VARCHAR2(200)
);
create table nfn_accountyear (
	accountsetid NUMBER
);
create table nfn_cashflow (
	accmonth NUMBER,
	accountsetid NUMBER,
	accyear VARCHAR2(200),
	cashflowamount NUMBER,
	cashflowid VARCHAR2(200)
);
create table nfn_group_auth (
	seqid NUMBER,
	authitemname VARCHAR2(200),
	authitemvalue VARCHAR2(1000),
	groupid NUMBER,
	accountsetid NUMBER
);
create table nfn_report (
	accmonth NUMBER,
	accountsetid NUMBER,
	accyear NUMBER,
	createtime DATE,
	halfyear NUMBER,
	incunrec NUMBER,
	quarter NUMBER,
	reportkeyword VARCHAR2(200),
	reportname VARCHAR2(200),
	reporttype VARCHAR2(200),
	seqid NUMBER
);
create table nfn_report_dtl (
	colnum NUMBER,
	dtlseqid NUMBER,
	rnum NUMBER,
	seqid NUMBER,
	showstring VARCHAR2(200),
	accountsetid NUMBER
);
create table nfn_voucher (
	accmonth NUMBER,
	accountsetid NUMBER,
	accyear NUMBER,
	posted NUMBER,
	seqid NUMBER
);
create table nfn_voucherentry (
	accountid VARCHAR2(200),
	dtlseqid NUMBER,
	seqid NUMBER,
	debit NUMBER,
	credit NUMBER,
	debitqty NUMBER,
	creditqty NUMBER,
	departmentid VARCHAR2(200),
	employeeid VARCHAR2(200),
	goodsid VARCHAR2(200),
	companyid VARCHAR2(200),
	projectid VARCHAR2(200),
	accountsetid NUMBER
);
create table pub_company (
	accountsetid NUMBER,
	address VARCHAR2(200),
	companycode VARCHAR2(200),
	companyid NUMBER,
	companymemo VARCHAR2(1000),
	companyname VARCHAR2(200),
	corpcode VARCHAR2(200),
	credate DATE,
	customflag NUMBER,
	isleaf NUMBER,
	modifytime NUMBER,
	opcode VARCHAR2(200),
	recflag NUMBER,
	referencedcount NUMBER,
	selfflag NUMBER,
	supplyflag NUMBER,
	telephone VARCHAR2(200),
	usestatus NUMBER default 1,
	comefrom NUMBER
);
create table pub_customer (
	accountid1 NUMBER,
	accountid2 NUMBER,
	accountsetid NUMBER,
	controlmoney NUMBER,
	customcode VARCHAR2(200),
	customid NUMBER,
	customname VARCHAR2(200),
	usestatus NUMBER,
	contactman VARCHAR2(200),
	opcode VARCHAR2(200),
	settlemodeid NUMBER,
	telephone VARCHAR2(200),
	corpcode VARCHAR2(200),
	custommemo VARCHAR2(1000),
	address VARCHAR2(200),
	isleaf NUMBER
);
create table pub_employee (
	accountsetid NUMBER,
	deptid NUMBER,
	employeeid NUMBER,
	employeename VARCHAR2(200),
	operatorid NUMBER,
	employeecode VARCHAR2(200),
	opcode VARCHAR2(200),
	usestatus NUMBER default 1,
	sex NUMBER,
	memo VARCHAR2(1000)
);
create table pub_formoney (
	accountsetid NUMBER,
	convertype NUMBER,
	exchange NUMBER,
	extype NUMBER,
	fmflag NUMBER,
	fmid NUMBER,
	fmname VARCHAR2(200),
	symbol VARCHAR2(200)
);
create table pub_goods (
	accmode NUMBER,
	accountsetid NUMBER,
	auxname VARCHAR2(200),
	goodsaccountid NUMBER,
	goodscode VARCHAR2(200),
	goodsid NUMBER,
	goodsname VARCHAR2(200),
	materialid NUMBER,
	periodunit VARCHAR2(200),
	saunitid NUMBER,
	stunitid NUMBER,
	suunitid NUMBER,
	unitid NUMBER,
	unitsid NUMBER,
	usestatus NUMBER default 1,
	validperiod VARCHAR2(200),
	auxclassid NUMBER,
	factoryid NUMBER,
	goodstype VARCHAR2(200),
	isbatch NUMBER,
	islot NUMBER,
	opcode VARCHAR2(200),
	posid NUMBER,
	sarate NUMBER,
	saveqty NUMBER,
	alertdays NUMBER,
	storeid NUMBER,
	supplyid NUMBER,
	surate NUMBER,
	spec VARCHAR2(200),
	salimitprice NUMBER,
	saprice NUMBER,
	sulimitprice NUMBER,
	suprice NUMBER,
	taxrate NUMBER,
	costprice NUMBER
);
create table pub_goods_aux (
	accountsetid NUMBER,
	auxid NUMBER,
	auxclassid NUMBER,
	auxcode VARCHAR2(200),
	auxname VARCHAR2(200)
);
create table pub_goods_auxclass (
	accountsetid NUMBER,
	auxclasscode VARCHAR2(200),
	auxclassid NUMBER,
	auxclassname VARCHAR2(200),
	memo VARCHAR2(1000),
	usestatus NUMBER
);
create table pub_goods_dtl (
	accountsetid NUMBER,
	auxclassid NUMBER,
	goodsdtlid NUMBER,
	goodsid NUMBER,
	materialid NUMBER
);
create table pub_project (
	accountsetid NUMBER,
	opcode VARCHAR2(200),
	projectcode VARCHAR2(200),
	projectid NUMBER,
	projectname VARCHAR2(200),
	selfflag NUMBER,
	isleaf NUMBER,
	typecode VARCHAR2(200),
	usestatus NUMBER
);
create table pub_store (
	accountsetid NUMBER,
	priority VARCHAR2(200),
	storeid NUMBER,
	storename VARCHAR2(200),
	storetype VARCHAR2(200),
	storecode VARCHAR2(200),
	opcode VARCHAR2(200),
	usestatus NUMBER default 1
);
create table pub_supplyer (
	accountid1 NUMBER,
	accountid2 NUMBER,
	accountsetid NUMBER,
	controlmoney NUMBER,
	supplycode VARCHAR2(200),
	supplyid NUMBER,
	supplyname VARCHAR2(200),
	usestatus NUMBER,
	contactman VARCHAR2(200),
	opcode VARCHAR2(200),
	settlemodeid NUMBER,
	telephone VARCHAR2(200),
	taxrate NUMBER,
	corpcode VARCHAR2(200),
	supplymemo VARCHAR2(1000),
	address VARCHAR2(200),
	isleaf NUMBER
);
create table sys_column_cn (
	calcsum NUMBER,
	cntitle VARCHAR2(200),
	col VARCHAR2(200),
	colname VARCHAR2(200),
	cols VARCHAR2(200),
	column_id NUMBER,
	data_scale NUMBER,
	data_size NUMBER,
	data_type VARCHAR2(200),
	foreignkeyname VARCHAR2(200),
	indexname VARCHAR2(200),
	isunique NUMBER,
	memo VARCHAR2(1000),
	nullable NUMBER,
	numberformat NUMBER,
	readonly NUMBER,
	refcol VARCHAR2(200),
	reftable VARCHAR2(200),
	seqid NUMBER,
	sequence VARCHAR2(200),
	tablename VARCHAR2(200),
	updateable NUMBER,
	uppercase NUMBER,
	withtime NUMBER
);
create table sys_foreignkey (
	refcol VARCHAR2(200),
	reftable VARCHAR2(200)
);
create table sys_pk (
	cols VARCHAR2(200),
	pkname VARCHAR2(200),
	seqid NUMBER,
	tablename VARCHAR2(200)
);
create table sys_table_cn (
	cnname VARCHAR2(200),
	kinds NUMBER,
	memo VARCHAR2(1000),
	seqid NUMBER,
	tablename VARCHAR2(200)
);
create table t_acc_sarec (
	accmonth NUMBER,
	accountsetid NUMBER,
	accyear NUMBER,
	appdate DATE,
	appmanid NUMBER,
	billno VARCHAR2(200),
	billtypes NUMBER,
	busidate DATE,
	credate DATE,
	curdtlmoney NUMBER,
	curtotal NUMBER,
	customid NUMBER,
	customname VARCHAR2(200),
	deptid NUMBER,
	deptname VARCHAR2(200),
	dtlmoney NUMBER,
	exchange NUMBER,
	finishflag NUMBER,
	fmid NUMBER,
	initflag NUMBER,
	inputmanid NUMBER,
	salerid NUMBER,
	salername VARCHAR2(200),
	sarecid NUMBER,
	settledate DATE,
	settlemode NUMBER,
	total NUMBER,
	usestatus NUMBER,
	voucherid NUMBER,
	summary VARCHAR2(1000),
	voucherflag NUMBER,
	voucherno VARCHAR2(200)
);
create table t_acc_sarec_dtl (
	accountsetid NUMBER,
	curnodismoney NUMBER,
	curthismoney NUMBER,
	daccmonth NUMBER,
	daccyear NUMBER,
	dbusidate DATE,
	dcredate DATE,
	goodsauxcode VARCHAR2(200),
	goodsauxname VARCHAR2(200),
	goodsid NUMBER,
	goodsqty NUMBER,
	goodsunitid NUMBER,
	goodsuseqty NUMBER,
	goodsuseunitid NUMBER,
	nodismoney NUMBER,
	sarecdtlid NUMBER,
	sarecid NUMBER,
	sourceid NUMBER,
	sourcetable NUMBER,
	thismoney NUMBER,
	useprice NUMBER,
	voucherflag NUMBER,
	voucherid NUMBER,
	voucherno VARCHAR2(200)
);
create table t_acc_supay (
	accmonth NUMBER,
	accountsetid NUMBER,
	accyear NUMBER,
	appdate DATE,
	appmanid NUMBER,
	billno VARCHAR2(200),
	billtypes NUMBER,
	busidate DATE,
	buyerid NUMBER,
	buyername VARCHAR2(200),
	credate DATE,
	curdtlmoney NUMBER,
	curtotal NUMBER,
	deptid NUMBER,
	deptname VARCHAR2(200),
	dtlmoney NUMBER,
	exchange NUMBER,
	finishflag NUMBER,
	fmid NUMBER,
	initflag NUMBER,
	inputmanid NUMBER,
	settledate DATE,
	settlemode NUMBER,
	supayid NUMBER,
	supplyid NUMBER,
	supplyname VARCHAR2(200),
	total NUMBER,
	usestatus NUMBER,
	voucherid NUMBER,
	summary VARCHAR2(1000),
	voucherflag NUMBER,
	voucherno VARCHAR2(200)
);
create table t_acc_supay_dtl (
	accountsetid NUMBER,
	curnodismoney NUMBER,
	curthismoney NUMBER,
	daccmonth NUMBER,
	daccyear NUMBER,
	dbusidate DATE,
	dcredate DATE,
	goodsauxcode VARCHAR2(200),
	goodsauxname VARCHAR2(200),
	goodsid NUMBER,
	goodsqty NUMBER,
	goodsunitid NUMBER,
	goodsuseqty NUMBER,
	goodsuseunitid NUMBER,
	nodismoney NUMBER,
	sourceid NUMBER,
	sourcetable NUMBER,
	supaydtlid NUMBER,
	supayid NUMBER,
	thismoney NUMBER,
	useprice NUMBER,
	voucherflag NUMBER,
	voucherid NUMBER,
	voucherno VARCHAR2(200)
);
create table t_acc_verificate (
	accmonth NUMBER,
	accountsetid NUMBER,
	accyear NUMBER,
	appdate DATE,
	appmanid NUMBER,
	billno VARCHAR2(200),
	billtypes NUMBER,
	busidate DATE,
	credate DATE,
	deptid NUMBER,
	deptname VARCHAR2(200),
	employeeid NUMBER,
	employeename VARCHAR2(200),
	exchange NUMBER,
	fmid NUMBER,
	inputmanid NUMBER,
	scompanyid NUMBER,
	scompanyname VARCHAR2(200),
	summary VARCHAR2(1000),
	tcompanyid NUMBER,
	tcompanyname VARCHAR2(200),
	usestatus NUMBER,
	verificateid NUMBER,
	voucherflag NUMBER,
	voucherid NUMBER,
	voucherno VARCHAR2(200)
);
create table t_acc_verificate_dtl (
	accountsetid NUMBER,
	curthismoney NUMBER,
	exchange NUMBER,
	fmid NUMBER,
	goodsid NUMBER,
	sourcedate DATE,
	sourcedocnum VARCHAR2(200),
	sourcedtlid NUMBER,
	sourceid NUMBER,
	sourcetable NUMBER,
	thismoney NUMBER,
	todate DATE,
	todocid NUMBER,
	todocnum VARCHAR2(200),
	todtlid NUMBER,
	verificatedtlid NUMBER,
	verificateid NUMBER
);
create table t_als_case_budget (
	accmonth NUMBER,
	accountsetid NUMBER,
	accyear NUMBER,
	alsid NUMBER,
	alsname VARCHAR2(200),
	amount NUMBER,
	anaflag NUMBER,
	budgetid NUMBER,
	itemid NUMBER,
	itemname VARCHAR2(200),
	ordernum NUMBER,
	reportid NUMBER,
	reportname VARCHAR2(200),
	sysflag NUMBER,
	ytdflag NUMBER
);
create table t_als_case_def (
	accountsetid NUMBER,
	alsid NUMBER,
	alsname VARCHAR2(200),
	anaflag NUMBER,
	reportid NUMBER,
	sysflag NUMBER,
	ytdflag NUMBER
);
create table t_als_case_item (
	accountsetid NUMBER,
	alsid NUMBER,
	genlogic VARCHAR2(200),
	genmode NUMBER,
	itemid NUMBER,
	itemname VARCHAR2(200),
	itemstage NUMBER,
	itemtype NUMBER,
	ordernum NUMBER
);
create table t_als_dupont_item (
	accountsetid NUMBER,
	dupontcolname VARCHAR2(200),
	dupontitem VARCHAR2(200),
	genlogic VARCHAR2(200),
	genmode NUMBER,
	ordernum NUMBER,
	seqid NUMBER
);
create table t_als_norm_item (
	accountsetid NUMBER,
	genlogic VARCHAR2(200),
	genmode NUMBER,
	normid NUMBER,
	normname VARCHAR2(200),
	normtype VARCHAR2(200),
	ordernum NUMBER
);
create table t_als_report_col (
	accountsetid NUMBER,
	anaflag NUMBER,
	colid NUMBER,
	coordinate VARCHAR2(200),
	reportid NUMBER,
	reportname VARCHAR2(200),
	rptcolname VARCHAR2(200)
);
create table t_busi_batch (
	accountsetid NUMBER,
	batchid NUMBER,
	batchno VARCHAR2(200),
	costprice NUMBER,
	credate DATE,
	goodsid NUMBER,
	goodsunitid NUMBER,
	inputmanid NUMBER,
	sourceid NUMBER,
	sourcetable NUMBER
);
create table t_busi_billno (
	accmonth NUMBER,
	accountsetid NUMBER,
	accyear NUMBER,
	curvalue VARCHAR2(200),
	ruleid NUMBER,
	seqid NUMBER
);
create table t_busi_billno_rule (
	accountsetid NUMBER,
	billtypes NUMBER,
	numlen VARCHAR2(200),
	prefix VARCHAR2(200),
	ruleid NUMBER
);
create table t_busi_bom (
	accountsetid NUMBER,
	bomid NUMBER,
	productauxcode VARCHAR2(200),
	productid NUMBER,
	usestatus NUMBER,
	productqty NUMBER,
	productauxname VARCHAR2(200),
	billno VARCHAR2(200),
	credate DATE,
	inputmanid NUMBER,
	productunitid NUMBER,
	productuseqty NUMBER,
	productuseunitid NUMBER,
	feemoney NUMBER,
	summary VARCHAR2(200)
);
create table t_busi_bom_dtl (
	accountsetid NUMBER,
	bomid NUMBER,
	bomdtlid NUMBER,
	materialid NUMBER,
	materialqty NUMBER,
	materialunitid NUMBER,
	materialuseqty NUMBER,
	materialuseunitid NUMBER,
	materialauxcode VARCHAR2(200),
	materialauxname VARCHAR2(200),
	lossrate NUMBER,
	storeid NUMBER,
	explain VARCHAR2(200)
);
create table t_busi_factory (
	accountsetid NUMBER,
	factorycode VARCHAR2(200),
	factoryid NUMBER,
	factoryname VARCHAR2(200)
);
create table t_busi_lot (
	accountsetid NUMBER,
	credate DATE,
	factoryname VARCHAR2(200),
	goodsid NUMBER,
	inputmanid NUMBER,
	invaliddate DATE,
	lotid NUMBER,
	lotmemo VARCHAR2(1000),
	lotno VARCHAR2(200),
	prodate DATE
);
create table t_busi_period_checkout (
	accmonth NUMBER,
	accountsetid NUMBER,
	accyear NUMBER,
	checkout NUMBER,
	logicmm NUMBER,
	seqid NUMBER,
	prodname VARCHAR2(200)
);
create table t_busi_pos (
	accountsetid NUMBER,
	posid NUMBER,
	posmemo VARCHAR2(1000),
	posno VARCHAR2(200),
	storeid NUMBER,
	postypes NUMBER,
	usestatus NUMBER
);
create table t_busi_preaccount (
	accountcode VARCHAR2(200),
	accountid NUMBER,
	accountname VARCHAR2(200),
	accountsetid NUMBER,
	pretype NUMBER,
	seqid NUMBER
);
create table t_busi_units (
	unitscode VARCHAR2(200),
	unitsid NUMBER,
	unitsname VARCHAR2(200),
	accountsetid NUMBER
);
create table t_busi_units_dtl (
	accountsetid NUMBER,
	converrate NUMBER,
	invalid NUMBER,
	isbasic NUMBER,
	unit VARCHAR2(200),
	unitid NUMBER,
	unitsid NUMBER,
	convermode NUMBER
);
create table t_busi_voutemplate_doc (
	accountsetid NUMBER,
	defaultflag NUMBER,
	seqid NUMBER,
	typeid NUMBER,
	tempno VARCHAR2(200),
	tempname VARCHAR2(200),
	vouchertypeid NUMBER,
	sysflag NUMBER,
	businocol VARCHAR2(200),
	inputmanid NUMBER,
	credate DATE
);
create table t_busi_voutemplate_dtl (
	accountsetid NUMBER,
	seqid NUMBER,
	seqdtlid NUMBER,
	dr NUMBER,
	accountsource NUMBER,
	accountid NUMBER,
	accountcode VARCHAR2(200),
	costsource VARCHAR2(200),
	summsource VARCHAR2(1000),
	companysource VARCHAR2(200),
	empsource VARCHAR2(200),
	goodssource VARCHAR2(200),
	deptsource VARCHAR2(200),
	projsource VARCHAR2(200),
	companyid NUMBER,
	employeeid NUMBER,
	goodsid NUMBER,
	deptid NUMBER,
	projectid NUMBER
);
create table t_cm_adjustable (
	accmonth NUMBER,
	accountsetid NUMBER,
	accyear NUMBER,
	adjustserialnum NUMBER,
	cashaccid NUMBER,
	journalcredit NUMBER,
	journaldate DATE,
	journaldebit NUMBER,
	journalsettleno VARCHAR2(200),
	journalsummary VARCHAR2(1000),
	seqid NUMBER,
	serialnum VARCHAR2(200),
	statscredit NUMBER,
	statsdate DATE,
	statsdebit NUMBER,
	statssettleno VARCHAR2(200),
	statssummary VARCHAR2(1000)
);
create table t_cm_balance (
	accmonth NUMBER,
	accountsetid NUMBER,
	acctype NUMBER,
	accyear NUMBER,
	beginbalance NUMBER,
	cashaccid NUMBER,
	credit NUMBER,
	debit NUMBER,
	endbalance NUMBER,
	fmbeginbalance NUMBER,
	fmcredit NUMBER,
	fmdebit NUMBER,
	fmendbalance NUMBER,
	fmid NUMBER,
	initflag NUMBER,
	seqid NUMBER,
	ytdcredit NUMBER,
	ytddebit NUMBER,
	ytdfmcredit NUMBER,
	ytdfmdebit NUMBER,
	busidate DATE
);
create table t_cm_cashacc (
	accountid NUMBER,
	accountsetid NUMBER,
	acctype NUMBER,
	cashacccode VARCHAR2(200),
	cashaccid NUMBER,
	cashaccname VARCHAR2(200),
	fmid NUMBER,
	journalbalance NUMBER,
	standard VARCHAR2(200),
	statebalance NUMBER,
	usestatus NUMBER,
	bankname VARCHAR2(200),
	bankaccno VARCHAR2(200),
	cashaccmemo VARCHAR2(1000)
);
create table t_cm_cashcheck (
	accountsetid NUMBER,
	busidate DATE,
	cashaccid NUMBER,
	checkid NUMBER,
	accountid NUMBER,
	fmid NUMBER,
	accyear NUMBER,
	accmonth NUMBER,
	inputmanid NUMBER,
	operatorname VARCHAR2(200),
	memo VARCHAR2(1000)
);
create table t_cm_cashcheck_dtl (
	checkid NUMBER,
	checkdtlid NUMBER,
	itemid NUMBER,
	accountsetid NUMBER,
	item VARCHAR2(200),
	qty NUMBER,
	total NUMBER
);
create table t_cm_checkout (
	accmonth NUMBER,
	accountsetid NUMBER,
	accyear NUMBER,
	checkout NUMBER,
	logicmm NUMBER,
	seqid NUMBER
);
create table t_cm_journal (
	accmonth NUMBER,
	accountid NUMBER,
	accountsetid NUMBER,
	accyear NUMBER,
	attnid NUMBER,
	busidate DATE,
	cashaccid NUMBER,
	comefrom NUMBER,
	companyid NUMBER,
	credate DATE,
	credit NUMBER,
	debit NUMBER,
	deptid NUMBER,
	employeeid NUMBER,
	exchangerate NUMBER,
	ext1id NUMBER,
	ext2id NUMBER,
	ext3id NUMBER,
	ext4id NUMBER,
	ext5id NUMBER,
	ext6id NUMBER,
	fmcredit NUMBER,
	fmdebit NUMBER,
	fmid NUMBER,
	goodsid NUMBER,
	impcheck NUMBER,
	initflag NUMBER,
	inputmanid NUMBER,
	isgenbank NUMBER,
	journalid NUMBER,
	journaltype NUMBER,
	orderid NUMBER,
	projectid NUMBER,
	settleid NUMBER,
	settleno VARCHAR2(200),
	summary VARCHAR2(1000),
	vaccmonth NUMBER,
	vaccountsetid NUMBER,
	vaccyear NUMBER,
	vattnid NUMBER,
	verififlag NUMBER,
	vfmid NUMBER,
	vinitflag NUMBER,
	vinputmanid NUMBER,
	vjournalid NUMBER,
	voucherentryid NUMBER,
	voucherflag NUMBER,
	voucherid NUMBER,
	vsettleid NUMBER,
	vvoucherid NUMBER,
	verifinum NUMBER,
	statsid NUMBER,
	vdeptid NUMBER,
	vcompanyid NUMBER,
	vemployeeid NUMBER,
	vgoodsid NUMBER,
	vprojectid NUMBER,
	vext1id NUMBER,
	vext2id NUMBER,
	vext3id NUMBER,
	vext4id NUMBER,
	vext5id NUMBER,
	vext6id NUMBER
);
create table t_cm_journal_tmp (
	accmonth NUMBER,
	accountid NUMBER,
	accountsetid NUMBER,
	accyear NUMBER,
	attnid NUMBER,
	busidate DATE,
	cashaccid NUMBER,
	comefrom NUMBER,
	companyid NUMBER,
	credate DATE,
	credit NUMBER,
	debit NUMBER,
	deptid NUMBER,
	employeeid NUMBER,
	exchangerate NUMBER,
	ext1id NUMBER,
	ext2id NUMBER,
	ext3id NUMBER,
	ext4id NUMBER,
	ext5id NUMBER,
	ext6id NUMBER,
	fmcredit NUMBER,
	fmdebit NUMBER,
	fmid NUMBER,
	goodsid NUMBER,
	impcheck NUMBER,
	initflag NUMBER,
	inputmanid NUMBER,
	isgenbank NUMBER,
	journalid NUMBER,
	journaltype NUMBER,
	orderid NUMBER,
	projectid NUMBER,
	settleid NUMBER,
	settleno VARCHAR2(200),
	summary VARCHAR2(1000),
	vaccmonth NUMBER,
	vaccountsetid NUMBER,
	vaccyear NUMBER,
	vattnid NUMBER,
	verififlag NUMBER,
	vfmid NUMBER,
	vinitflag NUMBER,
	vinputmanid NUMBER,
	vjournalid NUMBER,
	voucherentryid NUMBER,
	voucherflag NUMBER,
	voucherid NUMBER,
	vsettleid NUMBER,
	vvoucherid NUMBER,
	verifinum NUMBER,
	statsid NUMBER,
	vdeptid NUMBER,
	vcompanyid NUMBER,
	vemployeeid NUMBER,
	vgoodsid NUMBER,
	vprojectid NUMBER,
	vext1id NUMBER,
	vext2id NUMBER,
	vext3id NUMBER,
	vext4id NUMBER,
	vext5id NUMBER,
	vext6id NUMBER
);
create table t_cm_note (
	accountsetid NUMBER,
	impcheck NUMBER,
	invaliddate DATE,
	invalidmanid NUMBER,
	invalidmemo VARCHAR2(1000),
	noteid NUMBER,
	notetype NUMBER,
	purchasedate DATE,
	purchasemanid NUMBER,
	receivedate DATE,
	receivedeptid NUMBER,
	receivemanid NUMBER,
	receivememo VARCHAR2(1000),
	receivemoney NUMBER,
	reimbursedate DATE,
	reimbursedeptid NUMBER,
	reimbursemanid NUMBER,
	reimbursememo VARCHAR2(1000),
	reimbursemoney NUMBER,
	ticketnum VARCHAR2(200),
	usestatus NUMBER
);
create table t_cm_stats (
	accmonth NUMBER,
	accountsetid NUMBER,
	accyear NUMBER,
	busidate DATE,
	cashaccid NUMBER,
	credate DATE,
	credit NUMBER,
	debit NUMBER,
	exchangerate NUMBER,
	fmcredit NUMBER,
	fmdebit NUMBER,
	fmid NUMBER,
	impcheck NUMBER,
	initflag NUMBER,
	inputmanid NUMBER,
	orderid NUMBER,
	settleno VARCHAR2(200),
	statsid NUMBER,
	summary VARCHAR2(1000),
	verififlag NUMBER,
	journaltype NUMBER,
	settleid NUMBER,
	verifinum NUMBER
);
create table t_cm_verifinum (
	accountsetid NUMBER,
	seqid NUMBER,
	verifidate DATE,
	verifinum NUMBER
);
create table t_fa_balance (
	accmonth NUMBER,
	accountsetid NUMBER,
	accyear NUMBER,
	alddeprecredit NUMBER default 0,
	alddepredebit NUMBER default 0,
	beginalreadyvalue NUMBER,
	beginnetmoney NUMBER,
	beginnetvalue NUMBER,
	beginoldvalue NUMBER,
	begintodec NUMBER,
	cardid NUMBER,
	endalreadyvalue NUMBER,
	endnetmoney NUMBER,
	endnetvalue NUMBER,
	endoldvalue NUMBER,
	endtodec NUMBER,
	gdzcid NUMBER,
	monthdeprevalue NUMBER default 0,
	oldvaluecredit NUMBER default 0,
	oldvaluedebit NUMBER default 0,
	seqid NUMBER,
	todeccredit NUMBER default 0,
	todecdebit NUMBER default 0
);
create table t_fa_card (
	accmonth NUMBER,
	accountsetid NUMBER,
	accyear NUMBER,
	addvoucherflag NUMBER default 0,
	addvoucherid NUMBER,
	alreadyvalue NUMBER,
	alreadywork NUMBER,
	cardid NUMBER,
	changedate DATE,
	changetypeid NUMBER,
	classid NUMBER,
	clearflag NUMBER,
	depreaccountid NUMBER,
	depreflag NUMBER,
	depremethodid NUMBER,
	deprevoucherflag NUMBER,
	deprevoucherid NUMBER,
	estimatemonth NUMBER,
	estimatevalue NUMBER,
	estimatework NUMBER,
	gdzcaccountid NUMBER,
	gdzccode VARCHAR2(200),
	gdzcid NUMBER,
	gdzcname VARCHAR2(200),
	gdzcnumber VARCHAR2(200),
	impuncheck NUMBER,
	initflag NUMBER,
	isline NUMBER,
	lineyear NUMBER,
	localmonthwork NUMBER,
	manufacturer VARCHAR2(200),
	measure VARCHAR2(200),
	memo VARCHAR2(1000),
	monthcount NUMBER,
	monthdeprevalue NUMBER,
	netmoney NUMBER,
	netvalue NUMBER,
	originalvalue NUMBER,
	placeid NUMBER,
	proarea VARCHAR2(200),
	qty NUMBER,
	remainrate NUMBER,
	specification VARCHAR2(200),
	startdate DATE,
	supplyid NUMBER,
	todec NUMBER,
	todecaccountid NUMBER,
	usedept VARCHAR2(200),
	usestatus NUMBER,
	workunit VARCHAR2(200),
	comefrom NUMBER,
	serialnum VARCHAR2(200)
);
create table t_fa_card_change_equipment (
	seqid NUMBER
);
create table t_fa_card_dept (
	accountcode VARCHAR2(200),
	accountname VARCHAR2(200),
	accountsetid NUMBER,
	assignscale NUMBER,
	cardid NUMBER,
	companycode VARCHAR2(200),
	companyid NUMBER,
	companyname VARCHAR2(200),
	depreaccountid NUMBER,
	deptcode VARCHAR2(200),
	deptid NUMBER,
	deptname VARCHAR2(200),
	employeecode VARCHAR2(200),
	employeeid NUMBER,
	employeename VARCHAR2(200),
	goodscode VARCHAR2(200),
	goodsid NUMBER,
	goodsname VARCHAR2(200),
	memo VARCHAR2(1000),
	projectcode VARCHAR2(200),
	projectid NUMBER,
	projectname VARCHAR2(200),
	seqid NUMBER
);
create table t_fa_card_equipment (
	seqid NUMBER
);
create table t_fa_changed (
	accmonth NUMBER,
	accountsetid NUMBER,
	accyear NUMBER,
	adjalreadyvalue NUMBER,
	adjoriginalvalue NUMBER,
	adjtodec NUMBER,
	alreadyvalue NUMBER,
	alreadywork NUMBER,
	cardid NUMBER,
	changedate DATE,
	changeflag NUMBER,
	changeid NUMBER,
	changenum NUMBER,
	changetypeid NUMBER,
	classid NUMBER,
	clearflag NUMBER,
	depreaccountid NUMBER,
	depremethodid NUMBER,
	estimatemonth NUMBER,
	estimatevalue NUMBER,
	estimatework NUMBER,
	gdzcaccountid NUMBER,
	gdzccode VARCHAR2(200),
	gdzcname VARCHAR2(200),
	gdzcnumber VARCHAR2(200),
	localmonthwork NUMBER,
	manufacturer VARCHAR2(200),
	measure VARCHAR2(200),
	memo VARCHAR2(1000),
	monthcount NUMBER,
	monthdeprevalue NUMBER,
	netmoney NUMBER,
	netvalue NUMBER,
	originalvalue NUMBER,
	placeid NUMBER,
	proarea VARCHAR2(200),
	qty NUMBER,
	remainrate NUMBER,
	specification VARCHAR2(200),
	supplyid NUMBER,
	todec NUMBER,
	todecaccountid NUMBER,
	usedept VARCHAR2(200),
	usestatus NUMBER,
	voucherflag NUMBER default 0,
	voucherid NUMBER,
	workunit VARCHAR2(200)
);
create table t_fa_changed_dept (
	accountcode VARCHAR2(200),
	accountname VARCHAR2(200),
	assignscale NUMBER,
	changeid NUMBER,
	companycode VARCHAR2(200),
	companyid NUMBER,
	companyname VARCHAR2(200),
	depreaccountid NUMBER,
	deptcode VARCHAR2(200),
	deptid NUMBER,
	deptname VARCHAR2(200),
	employeecode VARCHAR2(200),
	employeeid NUMBER,
	employeename VARCHAR2(200),
	goodscode VARCHAR2(200),
	goodsid NUMBER,
	goodsname VARCHAR2(200),
	memo VARCHAR2(1000),
	projectcode VARCHAR2(200),
	projectid NUMBER,
	projectname VARCHAR2(200),
	seqid NUMBER,
	accountsetid NUMBER
);
create table t_fa_changetype (
	accountsetid NUMBER,
	changetypeaccountid NUMBER,
	changetypecode VARCHAR2(200),
	changetypeid NUMBER,
	changetypename VARCHAR2(200),
	companyid NUMBER,
	deptid NUMBER,
	employeeid NUMBER,
	ext1id NUMBER,
	ext2id NUMBER,
	ext3id NUMBER,
	ext4id NUMBER,
	ext5id NUMBER,
	ext6id NUMBER,
	goodsid NUMBER,
	projectid NUMBER,
	typeflag NUMBER
);
create table t_fa_class (
	accountsetid NUMBER,
	classcode VARCHAR2(200),
	classid NUMBER,
	classname VARCHAR2(200),
	coderule VARCHAR2(200),
	currcode VARCHAR2(200),
	depremethodid NUMBER,
	estimatemonth NUMBER,
	remainrate NUMBER,
	measure VARCHAR2(200),
	gdzcaccountid NUMBER,
	depreaccountid NUMBER,
	todecaccountid NUMBER,
	clearaccountid NUMBER
);
create table t_fa_depremethod (
	methodid NUMBER,
	methodname VARCHAR2(200),
	memo VARCHAR2(1000),
	accountsetid NUMBER
);
create table t_fa_gdzc (
	accountsetid NUMBER,
	changetypeid NUMBER,
	classid NUMBER,
	gdzccode VARCHAR2(200),
	gdzcid NUMBER,
	gdzcname VARCHAR2(200),
	initflag NUMBER,
	originalvalue NUMBER,
	placeid NUMBER,
	usestatus NUMBER
);
create table t_fa_gdzc_dept (
	assignscale NUMBER,
	deptid NUMBER,
	gdzcid NUMBER,
	memo VARCHAR2(1000),
	seqid NUMBER,
	accountsetid NUMBER
);
create table t_fa_place (
	accountsetid NUMBER,
	placeid NUMBER,
	placecode VARCHAR2(200),
	placename VARCHAR2(200)
);
create table t_fa_work (
	accmonth NUMBER,
	accountsetid NUMBER,
	accyear NUMBER,
	cardid NUMBER,
	gdzcid NUMBER,
	impcheck NUMBER,
	lastwork NUMBER,
	localwork NUMBER,
	workid NUMBER
);
create table t_gl_account (
	accountcode VARCHAR2(200),
	accountid NUMBER,
	accountname VARCHAR2(200),
	accountsetid NUMBER,
	accountstage NUMBER,
	accounttypeid NUMBER,
	busiaccounting NUMBER,
	cashflag NUMBER,
	companyaccounting NUMBER,
	deptaccounting NUMBER,
	direction NUMBER,
	dprofitflag NUMBER,
	ext1flag NUMBER,
	ext2flag NUMBER,
	ext3flag NUMBER,
	ext4flag NUMBER,
	ext5flag NUMBER,
	ext6flag NUMBER,
	fmid NUMBER,
	fullname VARCHAR2(200),
	goodsaccounting NUMBER,
	import VARCHAR2(200),
	initflag NUMBER,
	isleaf NUMBER,
	journal VARCHAR2(200),
	manaccounting NUMBER,
	numberaccounting NUMBER,
	opcode VARCHAR2(200),
	profitflag NUMBER,
	projectaccounting NUMBER,
	transferexchange NUMBER,
	unitid NUMBER,
	unitsid NUMBER,
	usestatus NUMBER,
	yprofitflag NUMBER,
	deficit NUMBER,
	controlsystem NUMBER,
	budgetaccounting NUMBER,
	foreignaccounting NUMBER,
	cashflowid NUMBER,
	attcashflowid NUMBER
);
create table t_gl_accountbalance (
	accmonth NUMBER,
	accountcode VARCHAR2(200),
	accountid NUMBER,
	accountname VARCHAR2(200),
	accountsetid NUMBER,
	accyear NUMBER,
	beginbalance NUMBER,
	beginqty NUMBER,
	busiaccounting NUMBER,
	companyid NUMBER,
	companyname VARCHAR2(200),
	credit NUMBER,
	creditqty NUMBER,
	debit NUMBER,
	debitqty NUMBER,
	deptid NUMBER,
	deptname VARCHAR2(200),
	direction NUMBER,
	employeeid NUMBER,
	employeename VARCHAR2(200),
	endbalance NUMBER,
	endqty NUMBER,
	ext1id NUMBER,
	ext2id NUMBER,
	ext3id NUMBER,
	ext4id NUMBER,
	ext5id NUMBER,
	ext6id NUMBER,
	extname1 VARCHAR2(200),
	extname2 VARCHAR2(200),
	extname3 VARCHAR2(200),
	extname4 VARCHAR2(200),
	extname5 VARCHAR2(200),
	extname6 VARCHAR2(200),
	fmbeginbalance NUMBER,
	fmcredit NUMBER,
	fmdebit NUMBER,
	fmendbalance NUMBER,
	fmid NUMBER,
	fmprofitloss NUMBER,
	goodsid NUMBER,
	goodsname VARCHAR2(200),
	impcheck NUMBER,
	numberaccounting NUMBER,
	profitloss NUMBER,
	projectid NUMBER,
	projectname VARCHAR2(200),
	seqid NUMBER,
	uomid NUMBER,
	urcredit NUMBER,
	urcreditqty NUMBER,
	urdebit NUMBER,
	urdebitqty NUMBER,
	urfmcredit NUMBER,
	urfmdebit NUMBER,
	urfmprofitloss NUMBER,
	urprofitloss NUMBER,
	urvouchercount NUMBER,
	vouchercount NUMBER,
	ytdcredit NUMBER,
	ytdcreditqty NUMBER,
	ytddebit NUMBER,
	ytddebitqty NUMBER,
	ytdfmcredit NUMBER,
	ytdfmdebit NUMBER,
	ytdfmprofitloss NUMBER,
	ytdprofitloss NUMBER,
	ytdurcredit NUMBER,
	ytdurcreditqty NUMBER,
	ytdurdebit NUMBER,
	ytdurdebitqty NUMBER,
	ytdurfmcredit NUMBER,
	ytdurfmdebit NUMBER,
	ytdurfmprofitloss NUMBER,
	ytdurprofitloss NUMBER,
	debituseqty NUMBER,
	credituseqty NUMBER,
	urdebituseqty NUMBER,
	urcredituseqty NUMBER,
	ytddebituseqty NUMBER,
	ytdcredituseqty NUMBER,
	ytdurdebituseqty NUMBER,
	ytdurcredituseqty NUMBER,
	beginuseqty NUMBER,
	enduseqty NUMBER,
	urbeginqty NUMBER,
	urbeginbalance NUMBER,
	urendqty NUMBER,
	urendbalance NUMBER,
	urfmbeginbalance NUMBER,
	urfmendbalance NUMBER,
	urbeginuseqty NUMBER,
	urenduseqty NUMBER
);
create table t_gl_accounttype (
	accountsetid NUMBER,
	accounttypecode VARCHAR2(200),
	accounttypeid NUMBER,
	accounttypename VARCHAR2(200),
	isleaf NUMBER,
	typeflag NUMBER
);
create table t_gl_aging_case (
	accountsetid NUMBER,
	caseid NUMBER,
	casename VARCHAR2(200),
	casetype NUMBER,
	isdefault NUMBER
);
create table t_gl_aging_scheme (
	seqid NUMBER,
	caseid NUMBER,
	commodityid NUMBER,
	accountsetid NUMBER,
	periodtype NUMBER,
	periodnum VARCHAR2(200),
	startnum NUMBER,
	endnum NUMBER,
	memo VARCHAR2(1000)
);
create table t_gl_amortize (
	masterid NUMBER,
	accountsetid NUMBER,
	amortzatecode VARCHAR2(100),
	voucherreference VARCHAR2(500),
	vouchertypeid NUMBER,
	amortmonth NUMBER,
	alreadmonth NUMBER,
	amortstats NUMBER,
	lastyear NUMBER,
	lastmonth NUMBER
);
create table t_gl_amortize_dtl (
	detailid NUMBER,
	masterid NUMBER,
	accountsetid NUMBER,
	commodityid NUMBER,
	amortizetype NUMBER,
	accountid NUMBER,
	fmid NUMBER,
	amortizemoney NUMBER,
	amortizerate NUMBER,
	alreadymoney NUMBER,
	accounting NUMBER,
	deptid NUMBER,
	companyid NUMBER,
	employeeid NUMBER,
	goodsid NUMBER,
	projectid NUMBER,
	ext1id NUMBER,
	ext2id NUMBER,
	ext3id NUMBER,
	ext4id NUMBER,
	ext5id NUMBER,
	ext6id NUMBER
);
create table t_gl_amortize_tovou (
	accmonth NUMBER,
	accountsetid NUMBER,
	accyear NUMBER,
	masterid NUMBER,
	seqid NUMBER,
	voucherid NUMBER
);
create table t_gl_amortize_tovou_dtl (
	accountsetid NUMBER,
	amoney NUMBER,
	detailid NUMBER,
	seqdtlid NUMBER,
	seqid NUMBER
);
create table t_gl_busibalance (
	accmonth NUMBER,
	accountid NUMBER,
	accountsetid NUMBER,
	accyear NUMBER,
	beginbalance NUMBER,
	beginqty NUMBER,
	businessdate DATE,
	businessno VARCHAR2(200),
	companyid NUMBER,
	companyname VARCHAR2(200),
	credit NUMBER,
	deptid NUMBER,
	deptname VARCHAR2(200),
	direction NUMBER,
	employeeid NUMBER,
	employeename VARCHAR2(200),
	endbalance NUMBER,
	endqty NUMBER,
	exchangerate NUMBER,
	ext1id NUMBER,
	ext2id NUMBER,
	ext3id NUMBER,
	ext4id NUMBER,
	ext5id NUMBER,
	ext6id NUMBER,
	extname1 VARCHAR2(200),
	extname2 VARCHAR2(200),
	extname3 VARCHAR2(200),
	extname4 VARCHAR2(200),
	extname5 VARCHAR2(200),
	extname6 VARCHAR2(200),
	fmbeginbalance NUMBER,
	fmendbalance NUMBER,
	fmid NUMBER,
	goodsid NUMBER,
	goodsname VARCHAR2(200),
	moneyverififlag NUMBER,
	numberaccounting NUMBER,
	projectid NUMBER,
	projectname VARCHAR2(200),
	qtyverififlag NUMBER,
	seqid NUMBER,
	ytdcredit NUMBER,
	ytdcreditqty NUMBER,
	ytddebit NUMBER,
	ytddebitqty NUMBER,
	ytdfmcredit NUMBER,
	ytdfmdebit NUMBER,
	ytdfmprofitloss NUMBER,
	ytdprofitloss NUMBER,
	profitloss NUMBER,
	fmprofitloss NUMBER,
	debit NUMBER,
	fmdebit NUMBER,
	fmcredit NUMBER,
	debitqty NUMBER,
	creditqty NUMBER,
	debituseqty NUMBER,
	credituseqty NUMBER,
	beginuseqty NUMBER,
	enduseqty NUMBER,
	moneyverifinum VARCHAR2(200),
	qtyverifinum VARCHAR2(200),
	vericurmoney NUMBER,
	veriorimoney NUMBER,
	veriqty NUMBER,
	veriuseqty NUMBER
);
create table t_gl_business_verificate (
	accountsetid NUMBER,
	busibalanceid NUMBER,
	companyid NUMBER,
	deptid NUMBER,
	employeeid NUMBER,
	ext1id NUMBER,
	ext2id NUMBER,
	ext3id NUMBER,
	ext4id NUMBER,
	ext5id NUMBER,
	ext6id NUMBER,
	goodsid NUMBER,
	projectid NUMBER,
	vericurmoney NUMBER,
	veridate DATE,
	verientryid NUMBER,
	verificateid NUMBER,
	verificatetype NUMBER,
	verinum VARCHAR2(200),
	veriorimoney NUMBER,
	veriqty NUMBER,
	verisource NUMBER,
	veriuseqty NUMBER
);
create table t_gl_cashflow (
	accmonth NUMBER,
	accountid NUMBER,
	accountsetid NUMBER,
	accyear NUMBER,
	amount NUMBER,
	attamount NUMBER,
	attflag NUMBER,
	attforamount NUMBER,
	cashattflowid NUMBER,
	cashflowid NUMBER,
	fmid NUMBER,
	foramount NUMBER,
	mainflag NUMBER,
	seqid NUMBER,
	tmpid NUMBER,
	todirc NUMBER,
	totmpid NUMBER,
	tovoucherdtlid NUMBER,
	voucherdtlid NUMBER,
	voucherid NUMBER
);
create table t_gl_cashflow_check (
	accountsetid NUMBER,
	addmoney NUMBER,
	attaddmoney NUMBER,
	attnetmoney NUMBER,
	fmid NUMBER,
	netmoney NUMBER,
	seqid NUMBER
);
create table t_gl_cashflow_init (
	accountsetid NUMBER,
	fmid NUMBER,
	cashflowid NUMBER,
	foramount NUMBER,
	amount NUMBER
);
create table t_gl_cashflowinit_rem (
	accountsetid NUMBER,
	amount NUMBER,
	cashflowcode VARCHAR2(200),
	cashflowname VARCHAR2(200),
	fmid NUMBER,
	foramount NUMBER,
	seqid NUMBER
);
create table t_gl_cashflowitem (
	accountsetid NUMBER,
	cashflowcode VARCHAR2(200),
	cashflowid NUMBER,
	cashflowname VARCHAR2(200),
	isatt NUMBER default 0,
	isleaf NUMBER,
	cashflowfullname VARCHAR2(200)
);
create table t_gl_exadjustment (
	accmonth NUMBER,
	accountid NUMBER,
	accountsetid NUMBER,
	accyear NUMBER,
	afterbalance NUMBER,
	afterrate NUMBER,
	balance NUMBER,
	beforebalance NUMBER,
	beforerate NUMBER,
	companyid NUMBER,
	deptid NUMBER,
	employeeid NUMBER,
	ext1id NUMBER,
	ext2id NUMBER,
	ext3id NUMBER,
	ext4id NUMBER,
	ext5id NUMBER,
	ext6id NUMBER,
	fmid NUMBER,
	goodsid NUMBER,
	oribalance NUMBER,
	projectid NUMBER,
	seqid NUMBER
);
create table t_gl_exadjustment_cond (
	accountid NUMBER,
	accountsetid NUMBER,
	genmode NUMBER,
	seqid NUMBER,
	summary VARCHAR2(1000),
	vouchertypeid NUMBER,
	gencashbank NUMBER,
	accountname VARCHAR2(200)
);
create table t_gl_mbudget (
	accmonth NUMBER,
	accyear NUMBER,
	lastmbudgetid NUMBER,
	maxcredit NUMBER,
	maxdebit NUMBER,
	mbudgetid NUMBER,
	realcredit NUMBER,
	realdebit NUMBER,
	singmaxcredit NUMBER,
	singmaxdebit NUMBER,
	singmincredit NUMBER,
	singmindebit NUMBER,
	ybudgetid NUMBER,
	accountsetid NUMBER
);
create table t_gl_multiple_accdtl (
	masterid NUMBER,
	accountsetid NUMBER,
	seqid NUMBER,
	accountid NUMBER,
	accountcode VARCHAR2(200),
	accountname VARCHAR2(200),
	direction NUMBER
);
create table t_gl_multiple_auxdtl (
	masterid NUMBER,
	accountsetid NUMBER,
	seqid NUMBER,
	direction NUMBER,
	deptid NUMBER,
	deptcode VARCHAR2(200),
	deptname VARCHAR2(200),
	companyid NUMBER,
	companycode VARCHAR2(200),
	companyname VARCHAR2(200),
	employeeid NUMBER,
	employeecode VARCHAR2(200),
	employeename VARCHAR2(200),
	goodsid NUMBER,
	goodscode VARCHAR2(200),
	goodsname VARCHAR2(200),
	projectid NUMBER,
	projectcode VARCHAR2(200),
	projectname VARCHAR2(200),
	ext1id NUMBER,
	extcode1 VARCHAR2(200),
	extname1 VARCHAR2(200),
	ext2id NUMBER,
	extcode2 VARCHAR2(200),
	extname2 VARCHAR2(200),
	ext3id NUMBER,
	extcode3 VARCHAR2(200),
	extname3 VARCHAR2(200),
	ext4id NUMBER,
	extcode4 VARCHAR2(200),
	extname4 VARCHAR2(200),
	ext5id NUMBER,
	extcode5 VARCHAR2(200),
	extname5 VARCHAR2(200),
	ext6id NUMBER,
	extcode6 VARCHAR2(200),
	extname6 VARCHAR2(200)
);
create table t_gl_multiple_doc (
	accountsetid NUMBER,
	accstage NUMBER,
	auxitem NUMBER,
	fullname VARCHAR2(200),
	islevel NUMBER,
	masterid NUMBER,
	onlydc NUMBER,
	accountcode VARCHAR2(200),
	mulipletype NUMBER,
	multiplename VARCHAR2(200),
	accountid NUMBER
);
create table t_gl_multiple_fmdtl (
	masterid NUMBER,
	seqid NUMBER,
	fmid NUMBER,
	istrue NUMBER,
	accountsetid NUMBER
);
create table t_gl_transfer_const (
	accountsetid NUMBER,
	constname VARCHAR2(200),
	constvalue NUMBER,
	seqid NUMBER
);
create table t_gl_transferprofitloss (
	accountsetid NUMBER,
	anti NUMBER,
	busitype NUMBER,
	seqid NUMBER,
	summary VARCHAR2(1000),
	vouchertypeid NUMBER,
	genmode NUMBER,
	dtlseqid NUMBER
);
create table t_gl_transfertemplate (
	accountsetid NUMBER,
	lastransmonth DATE,
	transferid NUMBER,
	transfername VARCHAR2(200),
	usestatus NUMBER,
	transferorder NUMBER,
	vouchertypeid NUMBER,
	periodrange VARCHAR2(200),
	rangeinfo VARCHAR2(200)
);
create table t_gl_transfertemplate_dtl (
	commodityid NUMBER,
	transferid NUMBER,
	accountsetid NUMBER,
	transferdtlid NUMBER,
	accountid NUMBER,
	fmid NUMBER,
	explanation VARCHAR2(1000),
	transmode NUMBER,
	modetype NUMBER,
	transdc NUMBER,
	transrate NUMBER,
	oritransexp VARCHAR2(1000),
	stdtransexp VARCHAR2(1000),
	qtyexp VARCHAR2(1000),
	notpost NUMBER,
	direction NUMBER,
	accounting NUMBER,
	companyaccounting NUMBER,
	deptaccounting NUMBER,
	manaccounting NUMBER,
	goodsaccounting NUMBER,
	projectaccounting NUMBER,
	ext1flag NUMBER,
	ext2flag NUMBER,
	ext3flag NUMBER,
	ext4flag NUMBER,
	ext5flag NUMBER,
	ext6flag NUMBER,
	companyid NUMBER,
	deptid NUMBER,
	employeeid NUMBER,
	goodsid NUMBER,
	projectid NUMBER,
	ext1id NUMBER,
	ext2id NUMBER,
	ext3id NUMBER,
	ext4id NUMBER,
	ext5id NUMBER,
	ext6id NUMBER
);
create table t_gl_verificatnum (
	accountsetid NUMBER,
	prefix VARCHAR2(200),
	seqid NUMBER,
	verilen NUMBER,
	verinum NUMBER
);
create table t_gl_voucher (
	accmonth NUMBER,
	accountsetid NUMBER,
	accyear NUMBER,
	approvedate DATE,
	approveid NUMBER,
	approver VARCHAR2(200),
	approvercode VARCHAR2(200),
	attachments NUMBER,
	billno VARCHAR2(200),
	cashflowflag NUMBER,
	cashier VARCHAR2(200),
	cashiercode VARCHAR2(200),
	cashierid NUMBER,
	cashiersigndate DATE,
	cmimpflag NUMBER,
	credate DATE,
	credittotal NUMBER,
	debittotal NUMBER,
	entrycount NUMBER,
	entrysummary VARCHAR2(1000),
	filegroupid NUMBER,
	footnote VARCHAR2(200),
	footnoterid NUMBER,
	internalind NUMBER,
	invoiceid NUMBER,
	isapprove NUMBER,
	iscash NUMBER,
	isfootnote NUMBER,
	ispost NUMBER,
	memo VARCHAR2(1000),
	postdate DATE,
	poster VARCHAR2(200),
	postercode VARCHAR2(200),
	posterid NUMBER,
	preparer VARCHAR2(200),
	preparercode VARCHAR2(200),
	preparerid NUMBER,
	serialnum VARCHAR2(200),
	shortname VARCHAR2(200),
	title VARCHAR2(200),
	usestatus NUMBER,
	voucherid NUMBER,
	voucherno VARCHAR2(200),
	voucheroriginid NUMBER,
	voucherreference VARCHAR2(200),
	vouchertype NUMBER,
	vouchertypeid NUMBER,
	vouchertypename VARCHAR2(200),
	commodityid NUMBER
);
create table t_gl_voucher_comuse (
	accmonth NUMBER,
	accountsetid NUMBER,
	accyear NUMBER,
	approvedate DATE,
	approveid NUMBER,
	approver VARCHAR2(200),
	approvercode VARCHAR2(200),
	attachments NUMBER,
	billno VARCHAR2(200),
	cashflowflag NUMBER,
	cashier VARCHAR2(200),
	cashiercode VARCHAR2(200),
	cashierid NUMBER,
	cashiersigndate DATE,
	cmimpflag NUMBER,
	credate DATE,
	credittotal NUMBER,
	debittotal NUMBER,
	entrycount NUMBER,
	entrysummary VARCHAR2(1000),
	filegroupid NUMBER,
	footnote VARCHAR2(200),
	footnoterid NUMBER,
	internalind NUMBER,
	invoiceid NUMBER,
	isapprove NUMBER,
	iscash NUMBER,
	isfootnote NUMBER,
	ispost NUMBER,
	memo VARCHAR2(1000),
	postdate DATE,
	poster VARCHAR2(200),
	postercode VARCHAR2(200),
	posterid NUMBER,
	preparer VARCHAR2(200),
	preparercode VARCHAR2(200),
	preparerid NUMBER,
	serialnum VARCHAR2(200),
	shortname VARCHAR2(200),
	title VARCHAR2(200),
	usestatus NUMBER,
	voucherid NUMBER,
	voucherno VARCHAR2(200),
	voucheroriginid NUMBER,
	voucherreference VARCHAR2(200),
	vouchertype NUMBER,
	vouchertypeid NUMBER,
	vouchertypename VARCHAR2(200),
	commodityid NUMBER,
	masterid NUMBER,
	vouchercode VARCHAR2(200),
	vouchername VARCHAR2(200)
);
create table t_gl_voucher_log (
	accountid NUMBER,
	accountsetid NUMBER,
	credate DATE,
	memo VARCHAR2(1000),
	operatorid NUMBER,
	operatorname VARCHAR2(200),
	seqid NUMBER,
	voucherdate DATE,
	voucherentryid NUMBER,
	voucherid NUMBER,
	voucherno VARCHAR2(200),
	vouchertypeid NUMBER
);
create table t_gl_voucher_serialnum (
	accmonth NUMBER,
	accountsetid NUMBER,
	accyear NUMBER,
	seqid NUMBER,
	vouchercount NUMBER,
	vouchertypeid NUMBER
);
create table t_gl_voucher_temp (
	accmonth NUMBER,
	accountsetid NUMBER,
	accyear NUMBER,
	approvedate DATE,
	approveid NUMBER,
	approver VARCHAR2(200),
	approvercode VARCHAR2(200),
	attachments NUMBER,
	billno VARCHAR2(200),
	cashflowflag NUMBER,
	cashier VARCHAR2(200),
	cashiercode VARCHAR2(200),
	cashierid NUMBER,
	cashiersigndate DATE,
	cmimpflag NUMBER,
	credate DATE,
	credittotal NUMBER,
	debittotal NUMBER,
	entrycount NUMBER,
	entrysummary VARCHAR2(1000),
	filegroupid NUMBER,
	footnote VARCHAR2(200),
	footnoterid NUMBER,
	internalind NUMBER,
	invoiceid NUMBER,
	isapprove NUMBER,
	iscash NUMBER,
	isfootnote NUMBER,
	ispost NUMBER,
	memo VARCHAR2(1000),
	postdate DATE,
	poster VARCHAR2(200),
	postercode VARCHAR2(200),
	posterid NUMBER,
	preparer VARCHAR2(200),
	preparercode VARCHAR2(200),
	preparerid NUMBER,
	serialnum VARCHAR2(200),
	shortname VARCHAR2(200),
	title VARCHAR2(200),
	usestatus NUMBER,
	voucherid NUMBER,
	voucherno VARCHAR2(200),
	voucheroriginid NUMBER,
	voucherreference VARCHAR2(200),
	vouchertype NUMBER,
	vouchertypeid NUMBER,
	vouchertypename VARCHAR2(200),
	commodityid NUMBER
);
create table t_gl_voucher_urerinum (
	accmonth NUMBER,
	accountsetid NUMBER,
	accyear NUMBER,
	seqid NUMBER,
	serialnum NUMBER,
	vouchertypeid NUMBER
);
create table t_gl_voucherentry (
	accountcode VARCHAR2(200),
	accountid NUMBER,
	accountname VARCHAR2(200),
	accountsetid NUMBER,
	attcashflowid NUMBER,
	businessdate DATE,
	businessno VARCHAR2(200),
	cashflowid NUMBER,
	chargeoffstatus NUMBER,
	commodityid NUMBER,
	companycode VARCHAR2(200),
	companyid NUMBER,
	companyname VARCHAR2(200),
	credit NUMBER,
	creditqty NUMBER,
	credituseqty NUMBER,
	debit NUMBER,
	debitqty NUMBER,
	debituseqty NUMBER,
	deptcode VARCHAR2(200),
	deptid NUMBER,
	deptname VARCHAR2(200),
	destaccount VARCHAR2(200),
	employeecode VARCHAR2(200),
	employeeid NUMBER,
	employeename VARCHAR2(200),
	exchangerate NUMBER,
	explanation VARCHAR2(1000),
	ext1id NUMBER,
	ext2id NUMBER,
	ext3id NUMBER,
	ext4id NUMBER,
	ext5id NUMBER,
	ext6id NUMBER,
	extcode1 VARCHAR2(200),
	extcode2 VARCHAR2(200),
	extcode3 VARCHAR2(200),
	extcode4 VARCHAR2(200),
	extcode5 VARCHAR2(200),
	extcode6 VARCHAR2(200),
	extname1 VARCHAR2(200),
	extname2 VARCHAR2(200),
	extname3 VARCHAR2(200),
	extname4 VARCHAR2(200),
	extname5 VARCHAR2(200),
	extname6 VARCHAR2(200),
	fmcredit NUMBER,
	fmdebit NUMBER,
	fmid NUMBER,
	fmmoney NUMBER,
	goodscode VARCHAR2(200),
	goodsid NUMBER,
	goodsname VARCHAR2(200),
	handledbyid NUMBER,
	handlercode VARCHAR2(200),
	handlername VARCHAR2(200),
	iscmimp NUMBER,
	journalid NUMBER,
	moneyverififlag NUMBER,
	projectcode VARCHAR2(200),
	projectid NUMBER,
	projectname VARCHAR2(200),
	qtyverififlag NUMBER,
	settleno VARCHAR2(200),
	settletypeid NUMBER,
	tranflag NUMBER,
	unitid NUMBER,
	unitprice NUMBER,
	unitqty NUMBER,
	useunitid NUMBER,
	useunitqty NUMBER,
	vericurmoney NUMBER,
	veriorimoney NUMBER,
	veriqty NUMBER,
	veriuseqty NUMBER,
	voucherentryid NUMBER,
	voucherid NUMBER,
	moneyverifinum VARCHAR2(200),
	qtyverifinum VARCHAR2(200),
	accunitid NUMBER,
	itemid NUMBER
);
create table t_gl_voucherentry_comuse (
	accmonth NUMBER,
	accountcode VARCHAR2(200),
	accountid NUMBER,
	accountname VARCHAR2(200),
	accountsetid NUMBER,
	accyear NUMBER,
	attcashflowid NUMBER,
	businessdate DATE,
	businessno VARCHAR2(200),
	cashflowid NUMBER,
	chargeoffstatus NUMBER,
	commodityid NUMBER,
	companycode VARCHAR2(200),
	companyid NUMBER,
	companyname VARCHAR2(200),
	credit NUMBER,
	creditqty NUMBER,
	credituseqty NUMBER,
	debit NUMBER,
	debitqty NUMBER,
	debituseqty NUMBER,
	deptcode VARCHAR2(200),
	deptid NUMBER,
	deptname VARCHAR2(200),
	destaccount VARCHAR2(200),
	employeecode VARCHAR2(200),
	employeeid NUMBER,
	employeename VARCHAR2(200),
	exchangerate NUMBER,
	explanation VARCHAR2(1000),
	ext1id NUMBER,
	ext2id NUMBER,
	ext3id NUMBER,
	ext4id NUMBER,
	ext5id NUMBER,
	ext6id NUMBER,
	extcode1 VARCHAR2(200),
	extcode2 VARCHAR2(200),
	extcode3 VARCHAR2(200),
	extcode4 VARCHAR2(200),
	extcode5 VARCHAR2(200),
	extcode6 VARCHAR2(200),
	extname1 VARCHAR2(200),
	extname2 VARCHAR2(200),
	extname3 VARCHAR2(200),
	extname4 VARCHAR2(200),
	extname5 VARCHAR2(200),
	extname6 VARCHAR2(200),
	fmcredit NUMBER,
	fmdebit NUMBER,
	fmid NUMBER,
	fmmoney NUMBER,
	goodscode VARCHAR2(200),
	goodsid NUMBER,
	goodsname VARCHAR2(200),
	handledbyid NUMBER,
	handlercode VARCHAR2(200),
	handlername VARCHAR2(200),
	iscmimp NUMBER,
	journalid NUMBER,
	moneyverififlag NUMBER,
	projectcode VARCHAR2(200),
	projectid NUMBER,
	projectname VARCHAR2(200),
	qtyverififlag NUMBER,
	settleno VARCHAR2(200),
	settletypeid NUMBER,
	tranflag NUMBER,
	unitid NUMBER,
	unitprice NUMBER,
	unitqty NUMBER,
	useunitid NUMBER,
	useunitqty NUMBER,
	vericurmoney NUMBER,
	veriorimoney NUMBER,
	veriqty NUMBER,
	veriuseqty NUMBER,
	voucherentryid NUMBER,
	voucherid NUMBER,
	moneyverifinum VARCHAR2(200),
	qtyverifinum VARCHAR2(200),
	accunitid NUMBER,
	itemid NUMBER,
	masterid NUMBER
);
create table t_gl_voucherentry_temp (
	accmonth NUMBER,
	accountcode VARCHAR2(200),
	accountid NUMBER,
	accountname VARCHAR2(200),
	accountsetid NUMBER,
	accyear NUMBER,
	attcashflowid NUMBER,
	businessdate DATE,
	businessno VARCHAR2(200),
	cashflowid NUMBER,
	chargeoffstatus NUMBER,
	commodityid NUMBER,
	companycode VARCHAR2(200),
	companyid NUMBER,
	companyname VARCHAR2(200),
	credit NUMBER,
	creditqty NUMBER,
	credituseqty NUMBER,
	debit NUMBER,
	debitqty NUMBER,
	debituseqty NUMBER,
	deptcode VARCHAR2(200),
	deptid NUMBER,
	deptname VARCHAR2(200),
	destaccount VARCHAR2(200),
	employeecode VARCHAR2(200),
	employeeid NUMBER,
	employeename VARCHAR2(200),
	exchangerate NUMBER,
	explanation VARCHAR2(1000),
	ext1id NUMBER,
	ext2id NUMBER,
	ext3id NUMBER,
	ext4id NUMBER,
	ext5id NUMBER,
	ext6id NUMBER,
	extcode1 VARCHAR2(200),
	extcode2 VARCHAR2(200),
	extcode3 VARCHAR2(200),
	extcode4 VARCHAR2(200),
	extcode5 VARCHAR2(200),
	extcode6 VARCHAR2(200),
	extname1 VARCHAR2(200),
	extname2 VARCHAR2(200),
	extname3 VARCHAR2(200),
	extname4 VARCHAR2(200),
	extname5 VARCHAR2(200),
	extname6 VARCHAR2(200),
	fmcredit NUMBER,
	fmdebit NUMBER,
	fmid NUMBER,
	fmmoney NUMBER,
	goodscode VARCHAR2(200),
	goodsid NUMBER,
	goodsname VARCHAR2(200),
	handledbyid NUMBER,
	handlercode VARCHAR2(200),
	handlername VARCHAR2(200),
	iscmimp NUMBER,
	journalid NUMBER,
	moneyverififlag NUMBER,
	projectcode VARCHAR2(200),
	projectid NUMBER,
	projectname VARCHAR2(200),
	qtyverififlag NUMBER,
	settleno VARCHAR2(200),
	settletypeid NUMBER,
	tranflag NUMBER,
	unitid NUMBER,
	unitprice NUMBER,
	unitqty NUMBER,
	useunitid NUMBER,
	useunitqty NUMBER,
	vericurmoney NUMBER,
	veriorimoney NUMBER,
	veriqty NUMBER,
	veriuseqty NUMBER,
	voucherentryid NUMBER,
	voucherid NUMBER,
	moneyverifinum VARCHAR2(200),
	qtyverifinum VARCHAR2(200),
	accunitid NUMBER,
	itemid NUMBER
);
create table t_gl_voucherreference (
	accountsetid NUMBER,
	referencecode VARCHAR2(200),
	voucherreference VARCHAR2(200),
	referenceid NUMBER
);
create table t_gl_vouchertemp (
	accmonth NUMBER,
	accountsetid NUMBER,
	accyear NUMBER,
	approvedate DATE,
	approveid NUMBER,
	approver VARCHAR2(200),
	approvercode VARCHAR2(200),
	attachments NUMBER,
	billno VARCHAR2(200),
	cashflowflag NUMBER,
	cashier VARCHAR2(200),
	cashiercode VARCHAR2(200),
	cashierid NUMBER,
	cashiersigndate DATE,
	cmimpflag NUMBER,
	credate DATE,
	credittotal NUMBER,
	debittotal NUMBER,
	entrycount NUMBER,
	entrysummary VARCHAR2(1000),
	filegroupid NUMBER,
	footnote VARCHAR2(200),
	footnoterid NUMBER,
	internalind NUMBER,
	invoiceid NUMBER,
	isapprove NUMBER,
	iscash NUMBER,
	isfootnote NUMBER,
	ispost NUMBER,
	memo VARCHAR2(1000),
	postdate DATE,
	poster VARCHAR2(200),
	postercode VARCHAR2(200),
	posterid NUMBER,
	preparer VARCHAR2(200),
	preparercode VARCHAR2(200),
	preparerid NUMBER,
	serialnum VARCHAR2(200),
	shortname VARCHAR2(200),
	title VARCHAR2(200),
	usestatus NUMBER,
	voucherid NUMBER,
	voucherno VARCHAR2(200),
	voucheroriginid NUMBER,
	voucherreference VARCHAR2(200),
	vouchertype NUMBER,
	vouchertypeid NUMBER,
	vouchertypename VARCHAR2(200),
	commodityid NUMBER
);
create table t_gl_vouchertype (
	accountsetid NUMBER,
	limitmutidc VARCHAR2(200),
	serialnumlen VARCHAR2(200),
	shortname VARCHAR2(200),
	usestatus NUMBER,
	vouchertypeid NUMBER,
	vouchertypename VARCHAR2(200)
);
create table t_gl_vouchertype_dtl (
	seqid NUMBER,
	vouchertypeid NUMBER,
	accountid NUMBER,
	item NUMBER,
	accountsetid NUMBER
);
create table t_gl_ybudget (
	accountid NUMBER,
	accountsetid NUMBER,
	accyear NUMBER,
	companyid NUMBER,
	deptid NUMBER,
	employeeid NUMBER,
	ext1id NUMBER,
	ext2id NUMBER,
	ext3id NUMBER,
	ext4id NUMBER,
	ext5id NUMBER,
	ext6id NUMBER,
	fmid NUMBER,
	goodsid NUMBER,
	lastybudgetid NUMBER,
	maxbudget VARCHAR2(200),
	minbudget VARCHAR2(200),
	projectid NUMBER,
	realbudget NUMBER,
	ybudgetid NUMBER
);
create table t_mxbook_print_tmp (
	accmonth NUMBER,
	accountcode VARCHAR2(200),
	accountname VARCHAR2(200),
	accountsetid NUMBER,
	accqry VARCHAR2(200),
	accyear NUMBER,
	companyname VARCHAR2(200),
	creditcost NUMBER,
	creditqty NUMBER,
	debitcost NUMBER,
	debitqty NUMBER,
	dirc VARCHAR2(200),
	exchange NUMBER,
	fmname VARCHAR2(200),
	forcreditcost NUMBER,
	fordebitcost NUMBER,
	forremcost NUMBER,
	leader VARCHAR2(200),
	pkid NUMBER,
	remcost NUMBER,
	remqty NUMBER,
	rowtab NUMBER,
	seqid NUMBER,
	summery VARCHAR2(200)
);
create table t_operator_auth (
	seqid NUMBER,
	authitemname VARCHAR2(200),
	authitemvalue VARCHAR2(1000),
	operatorid NUMBER,
	accountsetid NUMBER
);
create table t_pd_accept (
	acceptid NUMBER,
	accmonth NUMBER,
	accountsetid NUMBER,
	accyear NUMBER,
	appdate DATE,
	appmanid NUMBER,
	billno VARCHAR2(200),
	busidate DATE,
	storeid NUMBER,
	usestatus NUMBER,
	voucherflag NUMBER,
	voucherid NUMBER,
	voucherno VARCHAR2(200),
	billtypes NUMBER,
	sourceid NUMBER
);
create table t_pd_accept_dtl (
	acceptdtlid NUMBER,
	acceptid NUMBER,
	accountsetid NUMBER,
	backqty NUMBER,
	batchid NUMBER,
	costmoney NUMBER,
	costprice NUMBER,
	feedocid NUMBER,
	feedocnum VARCHAR2(200),
	feeflag NUMBER,
	feemoney NUMBER,
	goodsauxcode VARCHAR2(200),
	goodsauxname VARCHAR2(200),
	goodsid NUMBER,
	goodsqty NUMBER,
	goodsunitid NUMBER,
	keepaccmonth NUMBER,
	keepaccyear NUMBER,
	lotid NUMBER,
	posid NUMBER,
	recflag NUMBER,
	sourcedocnum VARCHAR2(200),
	sourceid NUMBER,
	sourcetable NUMBER,
	keepdate DATE,
	goodsuseunitid NUMBER,
	goodsuseqty NUMBER
);
create table t_pd_accept_to_accept (
	accountsetid NUMBER,
	backqty NUMBER,
	sacceptdtlid NUMBER,
	seqid NUMBER,
	tacceptdtlid NUMBER
);
create table t_pd_accept_to_task (
	acceptdtlid NUMBER,
	acceptqty NUMBER,
	accountsetid NUMBER,
	seqid NUMBER,
	taskid NUMBER
);
create table t_pd_feeshar (
	accmonth NUMBER,
	accountsetid NUMBER,
	accyear NUMBER,
	appmandate DATE,
	appmanid NUMBER,
	billno VARCHAR2(200),
	feesharid NUMBER,
	usestatus NUMBER,
	voucherflag NUMBER,
	voucherid NUMBER,
	voucherno VARCHAR2(200),
	busidate DATE,
	billtypes NUMBER,
	aidcostsum NUMBER,
	producefeesum NUMBER,
	powerfeesum NUMBER,
	waterfeesum NUMBER,
	otherfeesum NUMBER,
	laborfeesum NUMBER,
	depreciatefeesum NUMBER
);
create table t_pd_feeshar_dtl (
	acceptdtlid NUMBER,
	acceptnum VARCHAR2(200),
	accountsetid NUMBER,
	aidcost NUMBER,
	depreciatefee NUMBER,
	feeshardtlid NUMBER,
	feesharid NUMBER,
	fromdtlid NUMBER,
	goodsqty NUMBER,
	goodsunit VARCHAR2(200),
	laborfee NUMBER,
	otherfee NUMBER,
	powerfee NUMBER,
	producefee NUMBER,
	productid NUMBER,
	total NUMBER,
	waterfee NUMBER,
	taskid NUMBER
);
create table t_pd_pick (
	accmonth NUMBER,
	accountsetid NUMBER,
	accyear NUMBER,
	appdate DATE,
	appmanid NUMBER,
	billno VARCHAR2(200),
	billtypes NUMBER,
	busidate DATE,
	credate DATE,
	goodsauxcode VARCHAR2(200),
	goodsauxname VARCHAR2(200),
	goodsid NUMBER,
	goodsqty NUMBER,
	goodsunitid NUMBER,
	goodsuseqty NUMBER,
	goodsuseunitid NUMBER,
	inputmanid NUMBER,
	pickid NUMBER,
	taskid NUMBER,
	taskno VARCHAR2(200),
	usestatus NUMBER,
	voucherflag NUMBER,
	voucherid NUMBER,
	voucherno VARCHAR2(200)
);
create table t_pd_pick_dtl (
	accountsetid NUMBER,
	backqty NUMBER,
	backuseqty NUMBER,
	batchid NUMBER,
	costmoney NUMBER,
	costprice NUMBER,
	keepaccmonth NUMBER,
	keepaccyear NUMBER,
	lotid NUMBER,
	matauxcode VARCHAR2(200),
	matauxname VARCHAR2(200),
	materialid NUMBER,
	matqty NUMBER,
	matunitid NUMBER,
	matuseqty NUMBER,
	matuseunitid NUMBER,
	pickdtlid NUMBER,
	pickid NUMBER,
	recflag NUMBER,
	sourcedocnum VARCHAR2(200),
	sourceid NUMBER,
	sourcetable NUMBER,
	storeid NUMBER,
	keepdate DATE,
	posid NUMBER
);
create table t_pd_pick_to_pick (
	accountsetid NUMBER,
	pickqty NUMBER,
	seqid NUMBER,
	spickdtlid NUMBER,
	taskdtlid NUMBER,
	tpickdtlid NUMBER
);
create table t_pd_pick_to_task (
	accountsetid NUMBER,
	pickdtlid NUMBER,
	pickqty NUMBER,
	seqid NUMBER,
	taskdtlid NUMBER
);
create table t_pd_skcost (
	accmonth NUMBER,
	accountsetid NUMBER,
	accyear NUMBER,
	aidcost NUMBER,
	batchid NUMBER,
	costmoney NUMBER,
	costprice NUMBER,
	depreciatefee NUMBER,
	dicmatmoney NUMBER,
	endpdwipmoney NUMBER,
	goodsid NUMBER,
	goodsqty NUMBER,
	incostmoney NUMBER,
	laborfee NUMBER,
	otherfee NUMBER,
	pdwipmoney NUMBER,
	pdwipqty NUMBER,
	powerfee NUMBER,
	producefee NUMBER,
	pubmatmoney NUMBER,
	seqid NUMBER,
	taskid NUMBER,
	waterfee NUMBER
);
create table t_pd_task (
	accountsetid NUMBER,
	appdate DATE,
	appmanid NUMBER,
	finishqty NUMBER,
	finishuseqty NUMBER,
	goodsqty NUMBER,
	goodsuseunitid NUMBER,
	productid NUMBER,
	realfindate DATE,
	taskid NUMBER,
	usestatus NUMBER,
	goodsuseqty NUMBER,
	progoodsauxname VARCHAR2(200),
	progoodsauxcode VARCHAR2(200),
	goodsunitid NUMBER,
	billno VARCHAR2(200),
	busidate DATE,
	accyear NUMBER,
	accmonth NUMBER,
	credate DATE,
	inputmanid NUMBER,
	begindate DATE,
	planfindate DATE,
	pdlotno VARCHAR2(200)
);
create table t_pd_task_dtl (
	accountsetid NUMBER,
	pickqty NUMBER,
	pickuseqty NUMBER,
	realqty NUMBER,
	taskdtlid NUMBER,
	taskid NUMBER,
	useprice NUMBER,
	materialid NUMBER,
	matauxname VARCHAR2(200),
	matauxcode VARCHAR2(200),
	matqty NUMBER,
	matuseqty NUMBER,
	matunitid NUMBER,
	matuseunitid NUMBER,
	storeid NUMBER,
	rate NUMBER,
	lossrate NUMBER,
	realuseqty NUMBER
);
create table t_pd_wip (
	accmonth NUMBER,
	accountsetid NUMBER,
	accyear NUMBER,
	ardqty NUMBER,
	beginmoney NUMBER,
	beginqty NUMBER,
	endmoney NUMBER,
	endqty NUMBER,
	goodsid NUMBER,
	realqty NUMBER,
	seqid NUMBER,
	subqty NUMBER,
	taskbillno VARCHAR2(200),
	taskid NUMBER,
	addqty NUMBER,
	ardcoef NUMBER
);
create table t_prod (
	prodid NUMBER,
	prodname VARCHAR2(200),
	parentid NUMBER
);
create table t_report (
	accountsetid NUMBER,
	acctemplname VARCHAR2(200),
	createdate DATE,
	dr NUMBER,
	modifydate DATE,
	report_id NUMBER,
	reportname VARCHAR2(200),
	showinlist NUMBER,
	userid NUMBER,
	username VARCHAR2(200),
	pretype NUMBER
);
create table t_report_data (
	accountsetid NUMBER,
	accyear NUMBER,
	cellcol NUMBER,
	cellrow NUMBER,
	itemname VARCHAR2(200),
	reportid NUMBER,
	seqid NUMBER,
	tabindex NUMBER,
	v VARCHAR2(200)
);
create table t_sa_con (
	appdate DATE,
	appmanid NUMBER,
	conid NUMBER,
	curtotal NUMBER,
	exchange NUMBER,
	total NUMBER,
	usestatus NUMBER,
	customid NUMBER,
	salerid NUMBER,
	deptid NUMBER,
	fmid NUMBER,
	billno VARCHAR2(200),
	busidate DATE,
	credate DATE,
	inputmanid NUMBER,
	accountsetid NUMBER,
	accmonth NUMBER,
	accyear NUMBER,
	arrivaldate DATE,
	settlemode VARCHAR2(200)
);
create table t_sa_con_dtl (
	condtlid NUMBER,
	conid NUMBER,
	goodsqty NUMBER,
	invoiceqty NUMBER,
	money NUMBER,
	orders NUMBER,
	prodqty NUMBER,
	produseqty NUMBER,
	sourceid NUMBER,
	sourcetable NUMBER,
	status NUMBER,
	storageqty NUMBER,
	taskid NUMBER,
	goodsid NUMBER,
	goodsauxcode VARCHAR2(200),
	goodsauxname VARCHAR2(200),
	goodsunitid NUMBER,
	goodsuseqty NUMBER,
	goodsuseunitid NUMBER,
	useprice NUMBER,
	accountsetid NUMBER
);
create table t_sa_inv_to_sell (
	accountsetid NUMBER,
	curmoney NUMBER,
	goodsqty NUMBER,
	invoicedtlid NUMBER,
	money NUMBER,
	selldtlid NUMBER,
	seqid NUMBER
);
create table t_sa_invoice (
	accmonth NUMBER,
	accountsetid NUMBER,
	accyear NUMBER,
	appdate DATE,
	appmanid NUMBER,
	autogen NUMBER,
	billno VARCHAR2(200),
	billtypes NUMBER,
	busidate DATE,
	comebusid NUMBER,
	credate DATE,
	curtotal NUMBER,
	customid NUMBER,
	customname VARCHAR2(200),
	deptid NUMBER,
	deptname VARCHAR2(200),
	exchange NUMBER,
	fmid NUMBER,
	initflag NUMBER,
	inputmanid NUMBER,
	invoiceid NUMBER,
	invoiceno VARCHAR2(200),
	invoicetype NUMBER,
	recmode NUMBER,
	salerid NUMBER,
	salername VARCHAR2(200),
	settledate DATE,
	settlemode NUMBER,
	summary VARCHAR2(1000),
	total NUMBER,
	usestatus NUMBER,
	voucherflag NUMBER,
	voucherid NUMBER,
	voucherno VARCHAR2(200)
);
create table t_sa_invoice_dtl (
	accountsetid NUMBER,
	batchid NUMBER,
	costmoney NUMBER,
	costprice NUMBER,
	curdiscount NUMBER,
	curmoney NUMBER,
	curordersmoney NUMBER,
	curtaxmoney NUMBER,
	discount NUMBER,
	disrate NUMBER,
	explain VARCHAR2(1000),
	goodsauxcode VARCHAR2(200),
	goodsauxname VARCHAR2(200),
	goodsid NUMBER,
	goodsqty NUMBER,
	goodsunitid NUMBER,
	goodsuseqty NUMBER,
	goodsuseunitid NUMBER,
	invoicedtlid NUMBER,
	invoiceid NUMBER,
	invtoinv NUMBER,
	lotid NUMBER,
	money NUMBER,
	nofillflag NUMBER,
	ordersmoney NUMBER,
	ordersqty NUMBER,
	priceid NUMBER,
	slinvflag NUMBER,
	sourceid NUMBER,
	sourcenum VARCHAR2(200),
	sourcetable NUMBER,
	storeid NUMBER,
	taxmoney NUMBER,
	taxrate NUMBER,
	totalmoney NUMBER,
	useprice NUMBER
);
create table t_sa_list (
	accmonth NUMBER,
	accountsetid NUMBER,
	accyear NUMBER,
	appdate DATE,
	appmanid NUMBER,
	billno VARCHAR2(200),
	busidate DATE,
	credate DATE,
	curtotal NUMBER,
	customid NUMBER,
	customname VARCHAR2(200),
	exchange NUMBER,
	fmid NUMBER,
	inputmanid NUMBER,
	listid NUMBER,
	total NUMBER,
	usestatus NUMBER
);
create table t_sa_list_dtl (
	accountsetid NUMBER,
	explain VARCHAR2(1000),
	goodsauxcode VARCHAR2(200),
	goodsauxname VARCHAR2(200),
	goodsid NUMBER,
	goodsqty NUMBER,
	goodsunitid NUMBER,
	goodsuseqty NUMBER,
	goodsuseunitid NUMBER,
	listdtlid NUMBER,
	listid NUMBER,
	money NUMBER,
	useprice NUMBER
);
create table t_sa_plan (
	appdate DATE,
	appmanid NUMBER,
	planid NUMBER,
	usestatus NUMBER,
	accountsetid NUMBER,
	accmonth NUMBER,
	accyear NUMBER,
	billno VARCHAR2(200),
	busidate DATE,
	credate DATE,
	inputmanid NUMBER
);
create table t_sa_plan_dtl (
	goodsqty NUMBER,
	orderqty NUMBER,
	plandtlid NUMBER,
	planid NUMBER,
	status NUMBER,
	accountsetid NUMBER,
	goodsauxcode VARCHAR2(200),
	goodsauxname VARCHAR2(200),
	goodsid NUMBER,
	goodsunitid NUMBER,
	goodsuseqty NUMBER,
	goodsuseunitid NUMBER
);
create table t_sa_price (
	accountsetid NUMBER,
	begindate DATE,
	beginqty NUMBER,
	customid NUMBER,
	endate DATE,
	endqty NUMBER,
	goodsid NUMBER,
	usestatus NUMBER,
	goodsuseunitid NUMBER,
	useprice NUMBER,
	priceid NUMBER,
	beginuseqty NUMBER,
	enduseqty NUMBER
);
create table t_sa_price_lst (
	accountsetid NUMBER,
	busidate DATE,
	customid NUMBER,
	goodsid NUMBER,
	goodsunitid NUMBER,
	price NUMBER,
	seqid NUMBER
);
create table t_sa_rec_to_inv (
	accountsetid NUMBER,
	curmoney NUMBER,
	goodsqty NUMBER,
	invoicedtlid NUMBER,
	money NUMBER,
	sarecdtlid NUMBER,
	seqid NUMBER
);
create table t_sa_sell (
	accmonth NUMBER,
	accountsetid NUMBER,
	accyear NUMBER,
	appdate DATE,
	appmanid NUMBER,
	billno VARCHAR2(200),
	billtypes NUMBER,
	busidate DATE,
	credate DATE,
	curtotal NUMBER,
	customid NUMBER,
	customname VARCHAR2(200),
	deptid NUMBER,
	deptname VARCHAR2(200),
	exchange NUMBER,
	fmid NUMBER,
	initflag NUMBER,
	nosellflag NUMBER,
	recmode NUMBER,
	salerid NUMBER,
	salername VARCHAR2(200),
	sellid NUMBER,
	settledate DATE,
	settlemode NUMBER,
	total NUMBER,
	usestatus NUMBER,
	voucherflag NUMBER,
	voucherid NUMBER,
	voucherno VARCHAR2(200),
	inputmanid NUMBER
);
create table t_sa_sell_dtl (
	accountsetid NUMBER,
	backqty NUMBER,
	batchid NUMBER,
	costmoney NUMBER,
	costprice NUMBER,
	curdiscount NUMBER,
	curmoney NUMBER,
	curordermoney NUMBER,
	curtaxmoney NUMBER,
	discount NUMBER,
	disrate NUMBER,
	explain VARCHAR2(1000),
	giftflag NUMBER,
	goodsauxcode VARCHAR2(200),
	goodsauxname VARCHAR2(200),
	goodsid NUMBER,
	goodsqty NUMBER,
	goodsunitid NUMBER,
	goodsuseqty NUMBER,
	goodsuseunitid NUMBER,
	keepaccmonth NUMBER,
	keepaccyear NUMBER,
	lotid NUMBER,
	money NUMBER,
	neginvsellflag NUMBER,
	ordermoney NUMBER,
	ordersqty NUMBER,
	posid NUMBER,
	recflag NUMBER,
	selldtlid NUMBER,
	sellid NUMBER,
	sourceid NUMBER,
	sourcetable NUMBER,
	storeid NUMBER,
	taxmoney NUMBER,
	taxrate NUMBER,
	useprice NUMBER,
	storageqty NUMBER,
	inoutid NUMBER,
	keepdate DATE
);
create table t_sa_sell_to_con (
	accountsetid NUMBER,
	condtlid NUMBER,
	goodsqty NUMBER,
	selldtlid NUMBER,
	seqid NUMBER
);
create table t_sa_sell_to_sell (
	accountsetid NUMBER,
	goodsqty NUMBER,
	seqid NUMBER,
	sselldtlid NUMBER,
	tselldtlid NUMBER
);
create table t_sk_adjust (
	accmonth NUMBER,
	accountsetid NUMBER,
	accyear NUMBER,
	adjustid NUMBER,
	adjustmoney NUMBER,
	appdate DATE,
	appmanid NUMBER,
	batchid NUMBER,
	billno VARCHAR2(200),
	billtypes NUMBER,
	busidate DATE,
	credate DATE,
	goodsauxcode VARCHAR2(200),
	goodsauxname VARCHAR2(200),
	goodsid NUMBER,
	goodsunitid NUMBER,
	inputmanid NUMBER,
	sourceid NUMBER,
	sourcetable NUMBER,
	storeid NUMBER,
	usestatus NUMBER,
	voucherflag NUMBER,
	voucherid NUMBER,
	voucherno VARCHAR2(200)
);
create table t_sk_calc_log (
	accmonth NUMBER,
	accountsetid NUMBER,
	accyear NUMBER,
	credate DATE,
	logs VARCHAR2(200),
	logtype NUMBER,
	seqid NUMBER,
	status NUMBER,
	storeid NUMBER
);
create table t_sk_cost (
	accmonth NUMBER,
	accountsetid NUMBER,
	accyear NUMBER,
	batchid NUMBER,
	costprice NUMBER,
	goodsid NUMBER,
	seqid NUMBER,
	storeid NUMBER
);
create table t_sk_def_cost (
	accountsetid NUMBER,
	costprice NUMBER,
	goodsid NUMBER,
	seqid NUMBER
);
create table t_sk_entry (
	accmonth NUMBER,
	accountsetid NUMBER,
	accyear NUMBER,
	costprice NUMBER,
	finishflag NUMBER,
	goodsid NUMBER,
	inoutid NUMBER,
	seqid NUMBER,
	skmoney NUMBER,
	skprice NUMBER,
	skqty NUMBER,
	storeid NUMBER
);
create table t_sk_fifo_dtl (
	accountsetid NUMBER,
	inid NUMBER,
	inoutid NUMBER,
	outid NUMBER,
	outmoney NUMBER,
	outprice NUMBER,
	outqty NUMBER,
	seqid NUMBER
);
create table t_sk_rem (
	accmonth NUMBER,
	accountsetid NUMBER,
	accyear NUMBER,
	batchid NUMBER,
	beginmoney NUMBER,
	beginqty NUMBER,
	creditmoney NUMBER,
	creditqty NUMBER,
	debitmoney NUMBER,
	debitqty NUMBER,
	endmoney NUMBER,
	endqty NUMBER,
	goodsauxcode VARCHAR2(200),
	goodsauxname VARCHAR2(200),
	goodsid NUMBER,
	goodsunitid NUMBER,
	price NUMBER,
	remid NUMBER,
	storeid NUMBER,
	costmoney NUMBER,
	goodsqty NUMBER
);
create table t_sk_rem_init (
	accmonth NUMBER,
	accountsetid NUMBER,
	accyear NUMBER,
	batchid NUMBER,
	beginmoney NUMBER,
	beginqty NUMBER,
	creditmoney NUMBER,
	creditqty NUMBER,
	debitmoney NUMBER,
	debitqty NUMBER,
	endmoney NUMBER,
	endqty NUMBER,
	goodsid NUMBER,
	goodsunitid NUMBER,
	storeid NUMBER,
	remid NUMBER,
	sourceid NUMBER
);
create table t_smart_controller (
	classname VARCHAR2(200),
	controlcode VARCHAR2(200),
	controlmemo VARCHAR2(1000),
	controlname VARCHAR2(200)
);
create table t_smart_dev (
	classname VARCHAR2(200),
	devcode VARCHAR2(200),
	devmemo VARCHAR2(1000),
	devname VARCHAR2(200)
);
create table t_smart_func (
	classname VARCHAR2(200),
	funccode VARCHAR2(200),
	funcmemo VARCHAR2(1000),
	funcname VARCHAR2(200)
);
create table t_ss_aging_case (
	accountsetid NUMBER,
	caseid NUMBER,
	casename VARCHAR2(200),
	casetype NUMBER,
	isdefault NUMBER
);
create table t_ss_aging_scheme (
	seqid NUMBER,
	caseid NUMBER,
	commodityid NUMBER,
	accountsetid NUMBER,
	periodtype NUMBER,
	periodnum VARCHAR2(200),
	startnum NUMBER,
	endnum NUMBER,
	memo VARCHAR2(1000)
);
create table t_st_assembly (
	accmonth NUMBER,
	accountsetid NUMBER,
	accyear NUMBER,
	appdate DATE,
	appmanid NUMBER,
	inputmanid NUMBER,
	assemblyid NUMBER,
	batchid NUMBER,
	billno VARCHAR2(200),
	billtypes NUMBER,
	busidate DATE,
	docbatchid NUMBER,
	dockeepaccmonth NUMBER,
	dockeepaccyear NUMBER,
	doclotid NUMBER,
	docposid NUMBER,
	docrecflag NUMBER,
	goodsauxcode VARCHAR2(200),
	goodsauxname VARCHAR2(200),
	goodsid NUMBER,
	goodsqty NUMBER,
	goodsunitid NUMBER,
	money NUMBER,
	storeid NUMBER,
	useprice NUMBER,
	usestatus NUMBER,
	dockeepdate DATE,
	goodsuseqty NUMBER,
	goodsuseunitid NUMBER,
	voucherflag NUMBER
);
create table t_st_assembly_dtl (
	accountsetid NUMBER,
	assemblydtlid NUMBER,
	assemblyid NUMBER,
	batchid NUMBER,
	docbatchid NUMBER,
	dtlkeepaccmonth NUMBER,
	dtlkeepaccyear NUMBER,
	dtlmoney NUMBER,
	dtlrecflag NUMBER,
	goodsid NUMBER,
	lotid NUMBER,
	matauxcode VARCHAR2(200),
	matauxname VARCHAR2(200),
	matqty NUMBER,
	matstoreid NUMBER,
	matunitid NUMBER,
	matuseprice NUMBER,
	posid NUMBER,
	dtlkeepdate DATE,
	money NUMBER,
	useprice NUMBER,
	matuseqty NUMBER,
	matuseunitid NUMBER,
	bomrate NUMBER
);
create table t_st_in (
	accmonth NUMBER,
	accountsetid NUMBER,
	accyear NUMBER,
	appdate DATE,
	appmanid NUMBER,
	billno VARCHAR2(200),
	busidate DATE,
	companyid NUMBER,
	companyname VARCHAR2(200),
	inid NUMBER,
	storeid NUMBER,
	total NUMBER,
	usestatus NUMBER,
	checkflag NUMBER,
	comefrom NUMBER,
	credate DATE,
	inputmanid NUMBER,
	voucherflag NUMBER,
	voucherid NUMBER,
	voucherno VARCHAR2(200),
	intypes NUMBER
);
create table t_st_in_dtl (
	accountsetid NUMBER,
	batchid NUMBER,
	goodsauxcode VARCHAR2(200),
	goodsauxname VARCHAR2(200),
	goodsid NUMBER,
	goodsqty NUMBER,
	goodsunitid NUMBER,
	indtlid NUMBER,
	inid NUMBER,
	keepaccmonth NUMBER,
	keepaccyear NUMBER,
	lotid NUMBER,
	money NUMBER,
	posid NUMBER,
	recflag NUMBER,
	keepdate DATE,
	useprice NUMBER,
	goodsuseqty NUMBER,
	goodsuseunitid NUMBER
);
create table t_st_inventory (
	accmonth NUMBER,
	accountsetid NUMBER,
	accyear NUMBER,
	appdate DATE,
	appmanid NUMBER,
	billno VARCHAR2(200),
	inventoryid NUMBER,
	inventorymanid NUMBER,
	oflsflag NUMBER,
	usestatus NUMBER,
	busidate DATE,
	credate DATE,
	inputmanid NUMBER,
	storeid NUMBER,
	summary VARCHAR2(1000),
	memo VARCHAR2(1000)
);
create table t_st_inventory_dtl (
	accountsetid NUMBER,
	batchid NUMBER,
	goodsauxcode VARCHAR2(200),
	goodsauxname VARCHAR2(200),
	goodsid NUMBER,
	goodsunitid NUMBER,
	inventorydtlid NUMBER,
	inventoryid NUMBER,
	lotid NUMBER,
	posid NUMBER,
	skqty NUMBER,
	stqty NUMBER,
	types VARCHAR2(200),
	lsqty NUMBER,
	ofqty NUMBER,
	explain VARCHAR2(1000)
);
create table t_st_io_doc (
	accmonth NUMBER,
	accountsetid NUMBER,
	accyear NUMBER,
	checkflag NUMBER,
	comefrom NUMBER,
	companyid NUMBER,
	companyname VARCHAR2(200),
	credate DATE,
	goodsid NUMBER,
	goodsunitid NUMBER,
	inoutflag NUMBER,
	inoutid NUMBER,
	inputmanid NUMBER,
	inqty NUMBER,
	keepaccmonth NUMBER,
	keepaccyear NUMBER,
	keepdate DATE,
	keepmanid NUMBER,
	oriqty NUMBER,
	outqty NUMBER,
	sourcebillno VARCHAR2(200),
	sourceid NUMBER,
	sourcetable NUMBER,
	storeid NUMBER,
	usestatus NUMBER
);
create table t_st_io_dtl (
	accountsetid NUMBER,
	batchid NUMBER,
	dtlgoodsqty NUMBER,
	goodsauxcode VARCHAR2(200),
	goodsauxname VARCHAR2(200),
	inoutdtlid NUMBER,
	inoutid NUMBER,
	lotid NUMBER,
	posid NUMBER,
	costmoney NUMBER,
	dtlseqid NUMBER,
	goodsqty NUMBER,
	seqid NUMBER,
	sktype NUMBER
);
create table t_st_io_init (
	accmonth NUMBER,
	accountsetid NUMBER,
	accyear NUMBER,
	batchid NUMBER,
	billno VARCHAR2(200),
	credate DATE,
	goodsauxcode VARCHAR2(200),
	goodsauxname VARCHAR2(200),
	goodsid NUMBER,
	goodsqty NUMBER,
	goodsunitid NUMBER,
	initid NUMBER,
	isskflag NUMBER,
	lotid NUMBER,
	posid NUMBER,
	price NUMBER,
	remid NUMBER,
	storeid NUMBER,
	usestatus NUMBER
);
create table t_st_ls (
	accmonth NUMBER,
	accountsetid NUMBER,
	accyear NUMBER,
	appdate DATE,
	appmanid NUMBER,
	billno VARCHAR2(200),
	busidate DATE,
	credate DATE,
	inputmanid NUMBER,
	inventoryid NUMBER,
	lsid NUMBER,
	storeid NUMBER,
	usestatus NUMBER,
	voucherflag NUMBER,
	voucherid NUMBER,
	voucherno VARCHAR2(200)
);
create table t_st_ls_dtl (
	accountsetid NUMBER,
	batchid NUMBER,
	goodsauxcode VARCHAR2(200),
	goodsauxname VARCHAR2(200),
	goodsid NUMBER,
	goodsqty NUMBER,
	goodsunitid NUMBER,
	keepaccmonth NUMBER,
	keepaccyear NUMBER,
	lotid NUMBER,
	lsdtlid NUMBER,
	lsid NUMBER,
	lsreason NUMBER,
	money NUMBER,
	posid NUMBER,
	recflag NUMBER,
	useprice NUMBER,
	keepdate DATE
);
create table t_st_of (
	accmonth NUMBER,
	accountsetid NUMBER,
	accyear NUMBER,
	appdate DATE,
	appmanid NUMBER,
	billno VARCHAR2(200),
	busidate DATE,
	credate DATE,
	inputmanid NUMBER,
	inventoryid NUMBER,
	ofid NUMBER,
	storeid NUMBER,
	usestatus NUMBER,
	voucherflag NUMBER,
	voucherid NUMBER,
	voucherno VARCHAR2(200)
);
create table t_st_of_dtl (
	accountsetid NUMBER,
	batchid NUMBER,
	goodsauxcode VARCHAR2(200),
	goodsauxname VARCHAR2(200),
	goodsid NUMBER,
	goodsqty NUMBER,
	goodsunitid NUMBER,
	keepaccmonth NUMBER,
	keepaccyear NUMBER,
	lotid NUMBER,
	money NUMBER,
	ofdtlid NUMBER,
	ofid NUMBER,
	ofreason NUMBER,
	posid NUMBER,
	recflag NUMBER,
	useprice NUMBER,
	keepdate DATE
);
create table t_st_out (
	accmonth NUMBER,
	accountsetid NUMBER,
	accyear NUMBER,
	appdate DATE,
	appmanid NUMBER,
	billno VARCHAR2(200),
	busidate DATE,
	companyid NUMBER,
	companyname VARCHAR2(200),
	outid NUMBER,
	storeid NUMBER,
	total NUMBER,
	usestatus NUMBER,
	checkflag NUMBER,
	comefrom NUMBER,
	credate DATE,
	inputmanid NUMBER,
	voucherflag NUMBER,
	voucherid NUMBER,
	voucherno VARCHAR2(200),
	outtypes NUMBER
);
create table t_st_out_dtl (
	accountsetid NUMBER,
	batchid NUMBER,
	goodsauxcode VARCHAR2(200),
	goodsauxname VARCHAR2(200),
	goodsid NUMBER,
	goodsqty NUMBER,
	goodsunitid NUMBER,
	keepaccmonth NUMBER,
	keepaccyear NUMBER,
	lotid NUMBER,
	money NUMBER,
	outdtlid NUMBER,
	outid NUMBER,
	posid NUMBER,
	recflag NUMBER,
	useprice NUMBER,
	keepdate DATE,
	goodsuseqty NUMBER,
	goodsuseunitid NUMBER
);
create table t_st_qty_lst (
	accountsetid NUMBER,
	batchid NUMBER,
	goodsauxcode VARCHAR2(200),
	goodsauxname VARCHAR2(200),
	goodsid NUMBER,
	goodsqty NUMBER,
	goodsunitid NUMBER,
	lotid NUMBER,
	posid NUMBER,
	seqid NUMBER,
	storeid NUMBER
);
create table t_st_trac (
	accmonth NUMBER,
	accountsetid NUMBER,
	accyear NUMBER,
	appdate DATE,
	appmanid NUMBER,
	inputmanid NUMBER,
	billno VARCHAR2(200),
	billtypes NUMBER,
	busidate DATE,
	fromstoreid NUMBER,
	tostoreid NUMBER,
	tracid NUMBER,
	usestatus NUMBER,
	voucherflag NUMBER,
	voucherid NUMBER,
	voucherno VARCHAR2(200)
);
create table t_st_trac_dtl (
	accountsetid NUMBER,
	batchid NUMBER,
	frommoney NUMBER,
	fromposid NUMBER,
	fromprice NUMBER,
	goodsauxcode VARCHAR2(200),
	goodsauxname VARCHAR2(200),
	goodsid NUMBER,
	goodsqty NUMBER,
	goodsunitid NUMBER,
	keepinaccmonth NUMBER,
	keepinaccyear NUMBER,
	keepoutaccmonth NUMBER,
	keepoutaccyear NUMBER,
	lotid NUMBER,
	recinflag NUMBER,
	recoutflag NUMBER,
	tomoney NUMBER,
	toposid NUMBER,
	toprice NUMBER,
	tracdtlid NUMBER,
	tracid NUMBER,
	keepindate DATE,
	keepoutdate DATE,
	goodsuseqty NUMBER,
	goodsuseunitid NUMBER
);
create table t_su_acc_to_inv (
	accountsetid NUMBER,
	curmoney NUMBER,
	goodsqty NUMBER,
	invoicedtlid NUMBER,
	money NUMBER,
	seqid NUMBER,
	supaydtlid NUMBER
);
create table t_su_con (
	appdate DATE,
	appmanid NUMBER,
	conid NUMBER,
	curtotal NUMBER,
	exchange NUMBER,
	total NUMBER,
	usestatus NUMBER,
	supplyid NUMBER,
	buyerid NUMBER,
	deptid NUMBER,
	fmid NUMBER,
	billno VARCHAR2(200),
	busidate DATE,
	credate DATE,
	inputmanid NUMBER,
	accountsetid NUMBER,
	accmonth NUMBER,
	accyear NUMBER,
	arrivaldate DATE,
	settlemode VARCHAR2(200)
);
create table t_su_con_dtl (
	condtlid NUMBER,
	conid NUMBER,
	goodsqty NUMBER,
	invoiceqty NUMBER,
	money NUMBER,
	orders NUMBER,
	sourceid NUMBER,
	sourcetable NUMBER,
	status NUMBER,
	storageqty NUMBER,
	goodsid NUMBER,
	goodsauxcode VARCHAR2(200),
	goodsauxname VARCHAR2(200),
	goodsunitid NUMBER,
	goodsuseqty NUMBER,
	goodsuseunitid NUMBER,
	useprice NUMBER,
	accountsetid NUMBER
);
create table t_su_inv_to_pur (
	accountsetid NUMBER,
	curmoney NUMBER,
	goodsqty NUMBER,
	invoicedtlid NUMBER,
	money NUMBER,
	purchasedtlid NUMBER,
	seqid NUMBER
);
create table t_su_invoice (
	accmonth NUMBER,
	accountsetid NUMBER,
	accyear NUMBER,
	appdate DATE,
	appmanid NUMBER,
	autogen NUMBER,
	billno VARCHAR2(200),
	billtypes NUMBER,
	busidate DATE,
	buyerid NUMBER,
	buyername VARCHAR2(200),
	comebusid NUMBER,
	credate DATE,
	curtotal NUMBER,
	deptid NUMBER,
	deptname VARCHAR2(200),
	exchange NUMBER,
	fmid NUMBER,
	initflag NUMBER,
	inputmanid NUMBER,
	invoiceid NUMBER,
	invoiceno VARCHAR2(200),
	invoicetype NUMBER,
	recmode NUMBER,
	settledate DATE,
	settlemode NUMBER,
	summary VARCHAR2(1000),
	supplyid NUMBER,
	supplyname VARCHAR2(200),
	total NUMBER,
	usestatus NUMBER,
	voucherflag NUMBER,
	voucherid NUMBER,
	voucherno VARCHAR2(200)
);
create table t_su_invoice_dtl (
	accountsetid NUMBER,
	batchid NUMBER,
	costmoney NUMBER,
	costprice NUMBER,
	costs NUMBER,
	curdiscount NUMBER,
	curmoney NUMBER,
	curordersmoney NUMBER,
	curtaxmoney NUMBER,
	discount NUMBER,
	disrate NUMBER,
	explain VARCHAR2(1000),
	freighttax NUMBER,
	goodsauxcode VARCHAR2(200),
	goodsauxname VARCHAR2(200),
	goodsid NUMBER,
	goodsqty NUMBER,
	goodsunitid NUMBER,
	goodsuseqty NUMBER,
	goodsuseunitid NUMBER,
	invoicedtlid NUMBER,
	invoiceid NUMBER,
	invtoinv NUMBER,
	lotid NUMBER,
	money NUMBER,
	nocosts NUMBER,
	ordersmoney NUMBER,
	ordersqty NUMBER,
	slinvflag NUMBER,
	sourceid NUMBER,
	sourcetable NUMBER,
	storeid NUMBER,
	taxmoney NUMBER,
	taxrate NUMBER,
	useprice NUMBER
);
create table t_su_plan (
	accmonth NUMBER,
	accountsetid NUMBER,
	accyear NUMBER,
	appdate DATE,
	appmanid NUMBER,
	billno VARCHAR2(200),
	busidate DATE,
	credate DATE,
	inputmanid NUMBER,
	planid NUMBER,
	usestatus NUMBER
);
create table t_su_plan_dtl (
	accountsetid NUMBER,
	goodsauxcode VARCHAR2(200),
	goodsauxname VARCHAR2(200),
	goodsid NUMBER,
	goodsqty NUMBER,
	goodsunitid NUMBER,
	goodsuseqty NUMBER,
	goodsuseunitid NUMBER,
	orderqty NUMBER,
	plandtlid NUMBER,
	planid NUMBER,
	status NUMBER
);
create table t_su_price (
	accountsetid NUMBER,
	begindate DATE,
	beginqty NUMBER,
	endate DATE,
	endqty NUMBER,
	goodsid NUMBER,
	supplyid NUMBER,
	usestatus NUMBER,
	goodsuseunitid NUMBER,
	useprice NUMBER,
	priceid NUMBER,
	beginuseqty NUMBER,
	enduseqty NUMBER
);
create table t_su_price_lst (
	accountsetid NUMBER,
	busidate DATE,
	goodsid NUMBER,
	goodsunitid NUMBER,
	price NUMBER,
	seqid NUMBER,
	supplyid NUMBER
);
create table t_su_pur_to_con (
	accountsetid NUMBER,
	condtlid NUMBER,
	goodsqty NUMBER,
	purchasedtlid NUMBER,
	seqid NUMBER
);
create table t_su_pur_to_pur (
	accountsetid NUMBER,
	goodsqty NUMBER,
	seqid NUMBER,
	spurchasedtlid NUMBER,
	tpurchasedtlid NUMBER
);
create table t_su_purchase (
	accmonth NUMBER,
	accountsetid NUMBER,
	accyear NUMBER,
	appdate DATE,
	appmanid NUMBER,
	billno VARCHAR2(200),
	billtypes NUMBER,
	busidate DATE,
	buyerid NUMBER,
	buyername VARCHAR2(200),
	credate DATE,
	curtotal NUMBER,
	deptid NUMBER,
	deptname VARCHAR2(200),
	exchange NUMBER,
	fmid NUMBER,
	initflag NUMBER,
	inputmanid NUMBER,
	invoicetype NUMBER,
	purchaseid NUMBER,
	recmode NUMBER,
	settledate DATE,
	settlemode NUMBER,
	supplyid NUMBER,
	supplyname VARCHAR2(200),
	total NUMBER,
	usestatus NUMBER,
	voucherflag NUMBER,
	voucherid NUMBER,
	voucherno VARCHAR2(200)
);
create table t_su_purchase_dtl (
	accountsetid NUMBER,
	backqty NUMBER,
	batchid NUMBER,
	costmoney NUMBER,
	costprice NUMBER,
	curdiscount NUMBER,
	curinvoicemoney NUMBER,
	curmoney NUMBER,
	curtaxmoney NUMBER,
	discount NUMBER,
	disrate NUMBER,
	explain VARCHAR2(1000),
	feeflag NUMBER,
	giftflag NUMBER,
	goodsauxcode VARCHAR2(200),
	goodsauxname VARCHAR2(200),
	goodsid NUMBER,
	goodsqty NUMBER,
	goodsunitid NUMBER,
	goodsuseqty NUMBER,
	goodsuseunitid NUMBER,
	inoutid NUMBER,
	invoicemoney NUMBER,
	invoiceqty NUMBER,
	keepaccmonth NUMBER,
	keepaccyear NUMBER,
	keepdate DATE,
	lotid NUMBER,
	money NUMBER,
	posid NUMBER,
	purchasedtlid NUMBER,
	purchaseid NUMBER,
	realqty NUMBER,
	recflag NUMBER,
	sourceid NUMBER,
	sourcetable NUMBER,
	storeid NUMBER,
	taxmoney NUMBER,
	taxrate NUMBER,
	useprice NUMBER
);
create table t_sys_accountset (
	accgrpid NUMBER,
	accountsetid NUMBER,
	accountsetname VARCHAR2(200),
	acctrade VARCHAR2(200),
	busicheckout NUMBER,
	cmcheckout NUMBER,
	companyname VARCHAR2(200),
	facheckout NUMBER,
	glcheckout NUMBER,
	iscommonperiod NUMBER,
	isthirteenperiod NUMBER,
	startmonth NUMBER,
	startyear NUMBER,
	cipcompanyname VARCHAR2(200),
	manager VARCHAR2(200),
	usestatus NUMBER
);
create table t_sys_ddl (
	keyword VARCHAR2(200),
	sysid NUMBER
);
create table t_sys_ddl_dtl (
	ddlid NUMBER,
	sysid NUMBER,
	ddlname VARCHAR2(200)
);
create table t_sys_ext (
	accountsetid NUMBER,
	extcode VARCHAR2(200),
	extid NUMBER,
	extname VARCHAR2(200),
	typeid NUMBER,
	isleaf NUMBER
);
create table t_sys_ext_bind (
	accountsetid NUMBER,
	bindid NUMBER,
	tablename VARCHAR2(200),
	type1 NUMBER,
	type2 NUMBER,
	type3 NUMBER,
	type4 NUMBER,
	type5 NUMBER,
	type6 NUMBER,
	typename1 VARCHAR2(200),
	typename2 VARCHAR2(200),
	typename3 VARCHAR2(200),
	typename4 VARCHAR2(200),
	typename5 VARCHAR2(200),
	typename6 VARCHAR2(200),
	viewname VARCHAR2(200)
);
create table t_sys_ext_settle (
	accountsetid NUMBER,
	extid NUMBER,
	accountid NUMBER,
	accountid2 NUMBER,
	extname VARCHAR2(200),
	isleaf NUMBER,
	extcode VARCHAR2(200),
	typeid NUMBER
);
create table t_sys_exttype (
	accountsetid NUMBER,
	typecode VARCHAR2(200),
	typeid NUMBER,
	typename VARCHAR2(200),
	exttable VARCHAR2(200),
	extview VARCHAR2(200),
	extpage VARCHAR2(200),
	extcomp VARCHAR2(200),
	initflag NUMBER
);
create table t_sys_impexp_doc (
	seqid NUMBER,
	pagename VARCHAR2(200),
	expflag NUMBER,
	sortno NUMBER,
	exceltitle VARCHAR2(200),
	excelinfo VARCHAR2(200),
	ifdocdtl NUMBER,
	inserttoctable VARCHAR2(200),
	docpk VARCHAR2(200),
	docseq NUMBER,
	insertdtltable VARCHAR2(200),
	dtlpk VARCHAR2(200),
	dtlseq NUMBER,
	docundtlcol VARCHAR2(200),
	accountsetflag NUMBER,
	colname VARCHAR2(200),
	uniontable VARCHAR2(200),
	wheres VARCHAR2(1000),
	unioncol VARCHAR2(200),
	getcol VARCHAR2(200),
	impflag NUMBER,
	docflag NUMBER,
	dtlflag NUMBER,
	onlyflag NUMBER,
	ifaccountset NUMBER,
	ifdate NUMBER
);
create table t_sys_colauth (
	seqid NUMBER,
	authid NUMBER,
	isgrp NUMBER,
	accountsetid NUMBER,
	pagename VARCHAR2(200),
	compname VARCHAR2(200),
	hidecol VARCHAR2(200)
);
create table t_sys_operate_menu (
	opgroupname VARCHAR2(200),
	seqid NUMBER,
	prodname VARCHAR2(200),
	modulename VARCHAR2(200),
	authmenuname VARCHAR2(200),
	orders VARCHAR2(200),
	ordernum VARCHAR2(200),
	checkversion NUMBER,
	qryauthflag NUMBER,
	usestatus NUMBER
);
create table t_sys_operate_menu_dtl (
	seqid NUMBER,
	name VARCHAR2(200),
	code VARCHAR2(200)
);
create table t_sys_operator (
	accgrpid NUMBER,
	operatorcode VARCHAR2(200),
	operatorid NUMBER,
	operatorname VARCHAR2(200),
	usestatus NUMBER,
	password VARCHAR2(200),
	recflag NUMBER,
	modifytime DATE,
	memo VARCHAR2(1000)
);
create table t_sys_operator_accountset (
	seqid NUMBER,
	operatorid NUMBER,
	accountsetid NUMBER
);
create table t_sys_operator_grp (
	accgrpid NUMBER,
	groupname VARCHAR2(200),
	grpid NUMBER,
	usestatus NUMBER,
	memo VARCHAR2(1000),
	recflag NUMBER,
	modifytime DATE
);
create table t_sys_operator_prod (
	operatorid NUMBER,
	productid NUMBER,
	seqid NUMBER
);
create table t_sys_operator_to_grp (
	grpid NUMBER,
	operatorid NUMBER,
	seqid NUMBER
);
create table t_sys_param (
	accountsetid NUMBER,
	editcomp VARCHAR2(200),
	modulename VARCHAR2(200),
	paramcode VARCHAR2(200),
	paramid NUMBER,
	parammemo VARCHAR2(1000),
	paramname VARCHAR2(200),
	paramtypes VARCHAR2(200),
	paramvalue VARCHAR2(200),
	serialnum VARCHAR2(200)
);
create table t_sys_period (
	accmonth NUMBER,
	accountsetid NUMBER,
	accyear NUMBER,
	begindate DATE,
	enddate DATE,
	logicmm NUMBER,
	masterid NUMBER
);
create table t_sys_period_checkout (
	accmonth NUMBER,
	accountsetid NUMBER,
	accyear NUMBER,
	checkout NUMBER,
	logicmm NUMBER,
	seqid NUMBER,
	usestatus NUMBER
);
create table t_sys_period_grp (
	accountsetid NUMBER,
	accyear NUMBER,
	masterid NUMBER,
	monthcnt NUMBER,
	iscommon NUMBER
);
create table t_sys_printtopage (
	pagename VARCHAR2(200),
	planname VARCHAR2(200),
	seqid NUMBER
);
create table t_sys_virtual (
	v VARCHAR2(200)
);
create table t_zzbook_print_tmp (
	accmonth NUMBER,
	accountcode VARCHAR2(200),
	accountname VARCHAR2(200),
	accountsetid NUMBER,
	accqry VARCHAR2(200),
	accyear NUMBER,
	companyname VARCHAR2(200),
	creditcost NUMBER,
	creditqty NUMBER,
	debitcost NUMBER,
	debitqty NUMBER,
	dirc VARCHAR2(200),
	exchange NUMBER,
	fmname VARCHAR2(200),
	forcreditcost NUMBER,
	fordebitcost NUMBER,
	forremcost NUMBER,
	leader VARCHAR2(200),
	pkid NUMBER,
	remcost NUMBER,
	remqty NUMBER,
	rowtab NUMBER,
	seqid NUMBER,
	summery VARCHAR2(200)
);
create sequence nfn_accountset_seq start with 1000;
create sequence nfn_group_auth_seq start with 1000;
create sequence nfn_report_dtl_seq start with 1000;
create sequence nfn_report_seq start with 1000;
create sequence pub_company_seq start with 1000;
create sequence pub_goods_auxclass_seq start with 1000;
create sequence pub_goods_dtl_seq start with 1000;
create sequence t_acc_sarec_dtl_seq start with 1000;
create sequence t_acc_sarec_seq start with 1000;
create sequence t_acc_supay_dtl_seq start with 1000;
create sequence t_acc_supay_seq start with 1000;
create sequence t_acc_verificate_dtl_seq start with 1000;
create sequence t_acc_verificate_seq start with 1000;
create sequence t_als_case_budget_seq start with 1000;
create sequence t_als_case_def_seq start with 1000;
create sequence t_als_case_item_seq start with 1000;
create sequence t_als_dupont_item_seq start with 1000;
create sequence t_als_norm_item_seq start with 1000;
create sequence t_als_report_col_seq start with 1000;
create sequence t_busi_batch_seq start with 1000;
create sequence t_busi_billno_seq start with 1000;
create sequence t_busi_lot_seq start with 1000;
create sequence t_busi_period_checkout_seq start with 1000;
create sequence t_busi_preaccount_seq start with 1000;
create sequence t_cm_adjustable_seq start with 1000;
create sequence t_cm_balance_seq start with 1000;
create sequence t_cm_checkout_seq start with 1000;
create sequence t_cm_journal_seq start with 1000;
create sequence t_cm_journal_tmp_seq start with 1000;
create sequence t_cm_note_seq start with 1000;
create sequence t_cm_verifinum_seq start with 1000;
create sequence t_fa_balance_seq start with 1000;
create sequence t_fa_card_change_equipment_seq start with 1000;
create sequence t_fa_card_dept_seq start with 1000;
create sequence t_fa_card_equipment_seq start with 1000;
create sequence t_fa_card_seq start with 1000;
create sequence t_fa_changed_dept_seq start with 1000;
create sequence t_fa_changed_seq start with 1000;
create sequence t_fa_gdzc_dept_seq start with 1000;
create sequence t_fa_gdzc_seq start with 1000;
create sequence t_fa_work_seq start with 1000;
create sequence t_gl_account_seq start with 1000;
create sequence t_gl_accountbalance_seq start with 1000;
create sequence t_gl_accounttype_seq start with 1000;
create sequence t_gl_amortize_tovou_dtl_seq start with 1000;
create sequence t_gl_amortize_tovou_seq start with 1000;
create sequence t_gl_busibalance_seq start with 1000;
create sequence t_gl_business_verificate_seq start with 1000;
create sequence t_gl_cashflow_check_seq start with 1000;
create sequence t_gl_cashflow_seq start with 1000;
create sequence t_gl_cashflowinit_rem_seq start with 1000;
create sequence t_gl_exadjustment_cond_seq start with 1000;
create sequence t_gl_exadjustment_seq start with 1000;
create sequence t_gl_mbudget_seq start with 1000;
create sequence t_gl_transfer_const_seq start with 1000;
create sequence t_gl_transferprofitloss_seq start with 1000;
create sequence t_gl_verificatnum_seq start with 1000;
create sequence t_gl_voucher_log_seq start with 1000;
create sequence t_gl_voucher_seq start with 1000;
create sequence t_gl_voucher_serialnum_seq start with 1000;
create sequence t_gl_voucher_urerinum_seq start with 1000;
create sequence t_gl_voucherentry_seq start with 1000;
create sequence t_gl_ybudget_seq start with 1000;
create sequence t_mxbook_print_tmp_seq start with 1000;
create sequence t_sys_colauth_seq start with 1000;
create sequence t_operator_auth_seq start with 1000;
create sequence t_pd_accept_to_accept_seq start with 1000;
create sequence t_pd_accept_to_task_seq start with 1000;
create sequence t_pd_feeshar_dtl_seq start with 1000;
create sequence t_pd_pick_dtl_seq start with 1000;
create sequence t_pd_pick_seq start with 1000;
create sequence t_pd_pick_to_pick_seq start with 1000;
create sequence t_pd_pick_to_task_seq start with 1000;
create sequence t_pd_skcost_seq start with 1000;
create sequence t_pd_wip_seq start with 1000;
create sequence t_report_data_seq start with 1000;
create sequence t_report_seq start with 1000;
create sequence t_sa_inv_to_sell_seq start with 1000;
create sequence t_sa_invoice_dtl_seq start with 1000;
create sequence t_sa_invoice_seq start with 1000;
create sequence t_sa_price_lst_seq start with 1000;
create sequence t_sa_rec_to_inv_seq start with 1000;
create sequence t_sa_sell_to_con_seq start with 1000;
create sequence t_sa_sell_to_sell_seq start with 1000;
create sequence t_sk_adjust_seq start with 1000;
create sequence t_sk_calc_log_seq start with 1000;
create sequence t_sk_cost_seq start with 1000;
create sequence t_sk_entry_seq start with 1000;
create sequence t_sk_fifo_dtl_seq start with 1000;
create sequence t_sk_rem_seq start with 1000;
create sequence t_st_inventory_dtl_seq start with 1000;
create sequence t_st_io_doc_seq start with 1000;
create sequence t_st_io_dtl_seq start with 1000;
create sequence t_st_ls_dtl_seq start with 1000;
create sequence t_st_ls_seq start with 1000;
create sequence t_st_of_dtl_seq start with 1000;
create sequence t_st_of_seq start with 1000;
create sequence t_st_qty_lst_seq start with 1000;
create sequence t_su_acc_to_inv_seq start with 1000;
create sequence t_su_inv_to_pur_seq start with 1000;
create sequence t_su_invoice_dtl_seq start with 1000;
create sequence t_su_invoice_seq start with 1000;
create sequence t_su_plan_dtl_seq start with 1000;
create sequence t_su_plan_seq start with 1000;
create sequence t_su_price_lst_seq start with 1000;
create sequence t_su_pur_to_con_seq start with 1000;
create sequence t_su_pur_to_pur_seq start with 1000;
create sequence t_su_purchase_dtl_seq start with 1000;
create sequence t_su_purchase_seq start with 1000;
create sequence t_sys_ext_bind_seq start with 1000;
create sequence t_sys_ext_seq start with 1000;
create sequence t_sys_operator_accountset_seq start with 1000;
create sequence t_sys_operator_grp_seq start with 1000;
create sequence t_sys_operator_prod_seq start with 1000;
create sequence t_sys_operator_seq start with 1000;
create sequence t_sys_param_seq start with 1000;
create sequence t_sys_period_checkout_seq start with 1000;
create sequence t_sys_printtopage_seq start with 1000;
create sequence t_zzbook_print_tmp_seq start with 1000;
create sequence sys_column_cn_seq start with 1000;
create sequence sys_pk_seq start with 1000;
create sequence sys_table_cn_seq start with 1000;
create sequence nfn_account_seq start with 1000;
create sequence nfn_accountbalance_seq start with 1000;
create sequence nfn_accountperiod_seq start with 1000;
create sequence nfn_accountyear_seq start with 1000;
create sequence nfn_cashflow_seq start with 1000;
create sequence nfn_voucher_seq start with 1000;
create sequence nfn_voucherentry_seq start with 1000;
create sequence pub_custom_seq start with 1000;
create sequence pub_customer_seq start with 1000;
create sequence pub_employee_seq start with 1000;
create sequence pub_formoney_seq start with 1000;
create sequence pub_goods_seq start with 1000;
create sequence pub_goods_aux_seq start with 1000;
create sequence pub_project_seq start with 1000;
create sequence pub_store_seq start with 1000;
create sequence pub_supplyer_seq start with 1000;
create sequence pub_supplyid_seq start with 1000;
create sequence sys_foreignkey_seq start with 1000;
create sequence t_busi_billno_rule_seq start with 1000;
create sequence t_busi_bom_seq start with 1000;
create sequence t_busi_bom_dtl_seq start with 1000;
create sequence t_busi_factory_seq start with 1000;
create sequence t_busi_pos_seq start with 1000;
create sequence t_busi_units_seq start with 1000;
create sequence t_busi_units_dtl_seq start with 1000;
create sequence t_busi_voutemplate_doc_seq start with 1000;
create sequence t_busi_voutemplate_dtl_seq start with 1000;
create sequence t_cm_cashacc_seq start with 1000;
create sequence t_cm_cashcheck_seq start with 1000;
create sequence t_cm_cashcheck_dtl_seq start with 1000;
create sequence t_cm_stats_seq start with 1000;
create sequence t_fa_changetype_seq start with 1000;
create sequence t_fa_class_seq start with 1000;
create sequence t_fa_depremethod_seq start with 1000;
create sequence t_fa_place_seq start with 1000;
create sequence t_gl_aging_case_seq start with 1000;
create sequence t_gl_aging_scheme_seq start with 1000;
create sequence t_gl_amortize_seq start with 1000;
create sequence t_gl_amortize_dtl_seq start with 1000;
create sequence t_gl_cashflow_init_seq start with 1000;
create sequence t_gl_cashflowitem_seq start with 1000;
create sequence t_gl_multiple_accdtl_seq start with 1000;
create sequence t_gl_multiple_auxdtl_seq start with 1000;
create sequence t_gl_multiple_doc_seq start with 1000;
create sequence t_gl_multiple_fmdtl_seq start with 1000;
create sequence t_gl_transfertemplate_seq start with 1000;
create sequence t_gl_transfertemplate_dtl_seq start with 1000;
create sequence t_gl_voucher_comuse_seq start with 1000;
create sequence t_gl_voucher_temp_seq start with 1000;
create sequence t_gl_voucherentry_comuse_seq start with 1000;
create sequence t_gl_voucherentry_temp_seq start with 1000;
create sequence t_gl_voucherreference_seq start with 1000;
create sequence t_gl_vouchertemp_seq start with 1000;
create sequence t_gl_vouchertype_seq start with 1000;
create sequence t_gl_vouchertype_dtl_seq start with 1000;
create sequence t_pd_accept_seq start with 1000;
create sequence t_pd_accept_dtl_seq start with 1000;
create sequence t_pd_feeshar_seq start with 1000;
create sequence t_pd_task_seq start with 1000;
create sequence t_pd_task_dtl_seq start with 1000;
create sequence t_prod_seq start with 1000;
create sequence t_sa_con_seq start with 1000;
create sequence t_sa_con_dtl_seq start with 1000;
create sequence t_sa_list_seq start with 1000;
create sequence t_sa_list_dtl_seq start with 1000;
create sequence t_sa_plan_seq start with 1000;
create sequence t_sa_plan_dtl_seq start with 1000;
create sequence t_sa_price_seq start with 1000;
create sequence t_sa_sell_seq start with 1000;
create sequence t_sa_sell_dtl_seq start with 1000;
create sequence t_sk_def_cost_seq start with 1000;
create sequence t_sk_rem_init_seq start with 1000;
create sequence t_smart_controller_seq start with 1000;
create sequence t_smart_dev_seq start with 1000;
create sequence t_smart_func_seq start with 1000;
create sequence t_ss_aging_case_seq start with 1000;
create sequence t_ss_aging_scheme_seq start with 1000;
create sequence t_st_assembly_seq start with 1000;
create sequence t_st_assembly_dtl_seq start with 1000;
create sequence t_st_in_seq start with 1000;
create sequence t_st_in_dtl_seq start with 1000;
create sequence t_st_inventory_seq start with 1000;
create sequence t_st_io_init_seq start with 1000;
create sequence t_st_out_seq start with 1000;
create sequence t_st_out_dtl_seq start with 1000;
create sequence t_st_trac_seq start with 1000;
create sequence t_st_trac_dtl_seq start with 1000;
create sequence t_su_con_seq start with 1000;
create sequence t_su_con_dtl_seq start with 1000;
create sequence t_su_price_seq start with 1000;
create sequence t_sys_accountset_seq start with 1000;
create sequence t_sys_ddl_seq start with 1000;
create sequence t_sys_ddl_dtl_seq start with 1000;
create sequence t_sys_ext_settle_seq start with 1000;
create sequence t_sys_exttype_seq start with 1000;
create sequence t_sys_impexp_doc_seq start with 1000;
create sequence t_sys_operate_menu_seq start with 2000;
create sequence t_sys_operate_menu_dtl_seq start with 1000;
create sequence t_sys_operator_to_grp_seq start with 1000;
create sequence t_sys_period_seq start with 1000;
create sequence t_sys_period_grp_seq start with 1000;
create sequence t_sys_virtual_seq start with 1000;
-- Views: a base table with the names and codes its readers look up, a detail with its header, and the
-- check views listing what documents and records refer to.
create view pub_company_check_v as select accountsetid, deptid companyid from pub_employee where deptid is not null union select accountsetid, supplyid companyid from pub_goods where supplyid is not null union select accountsetid, customid companyid from t_acc_sarec where customid is not null union select accountsetid, deptid companyid from t_acc_sarec where deptid is not null union select accountsetid, supplyid companyid from t_acc_supay where supplyid is not null union select accountsetid, deptid companyid from t_acc_supay where deptid is not null union select accountsetid, deptid companyid from t_acc_verificate where deptid is not null union select accountsetid, companyid companyid from t_cm_journal where companyid is not null union select accountsetid, deptid companyid from t_cm_journal where deptid is not null union select accountsetid, supplyid companyid from t_fa_card where supplyid is not null union select accountsetid, companyid companyid from t_fa_card_dept where companyid is not null union select accountsetid, deptid companyid from t_fa_card_dept where deptid is not null union select accountsetid, supplyid companyid from t_fa_changed where supplyid is not null union select accountsetid, companyid companyid from t_fa_changed_dept where companyid is not null union select accountsetid, deptid companyid from t_fa_changed_dept where deptid is not null union select accountsetid, companyid companyid from t_fa_changetype where companyid is not null union select accountsetid, deptid companyid from t_fa_changetype where deptid is not null union select accountsetid, deptid companyid from t_fa_gdzc_dept where deptid is not null union select accountsetid, companyid companyid from t_gl_accountbalance where companyid is not null union select accountsetid, deptid companyid from t_gl_accountbalance where deptid is not null union select accountsetid, companyid companyid from t_gl_busibalance where companyid is not null union select accountsetid, deptid companyid from t_gl_busibalance where deptid is not null union select accountsetid, companyid companyid from t_gl_business_verificate where companyid is not null union select accountsetid, deptid companyid from t_gl_business_verificate where deptid is not null union select accountsetid, companyid companyid from t_gl_exadjustment where companyid is not null union select accountsetid, deptid companyid from t_gl_exadjustment where deptid is not null union select accountsetid, companyid companyid from t_gl_voucherentry where companyid is not null union select accountsetid, deptid companyid from t_gl_voucherentry where deptid is not null union select accountsetid, companyid companyid from t_gl_voucherentry_comuse where companyid is not null union select accountsetid, deptid companyid from t_gl_voucherentry_comuse where deptid is not null union select accountsetid, companyid companyid from t_gl_voucherentry_temp where companyid is not null union select accountsetid, deptid companyid from t_gl_voucherentry_temp where deptid is not null union select accountsetid, companyid companyid from t_gl_ybudget where companyid is not null union select accountsetid, deptid companyid from t_gl_ybudget where deptid is not null union select accountsetid, customid companyid from t_sa_con where customid is not null union select accountsetid, deptid companyid from t_sa_con where deptid is not null union select accountsetid, customid companyid from t_sa_invoice where customid is not null union select accountsetid, deptid companyid from t_sa_invoice where deptid is not null union select accountsetid, customid companyid from t_sa_price where customid is not null union select accountsetid, customid companyid from t_sa_price_lst where customid is not null union select accountsetid, customid companyid from t_sa_sell where customid is not null union select accountsetid, deptid companyid from t_sa_sell where deptid is not null union select accountsetid, companyid companyid from t_st_in where companyid is not null union select accountsetid, companyid companyid from t_st_io_doc where companyid is not null union select accountsetid, companyid companyid from t_st_out where companyid is not null union select accountsetid, supplyid companyid from t_su_con where supplyid is not null union select accountsetid, deptid companyid from t_su_con where deptid is not null union select accountsetid, supplyid companyid from t_su_invoice where supplyid is not null union select accountsetid, deptid companyid from t_su_invoice where deptid is not null union select accountsetid, supplyid companyid from t_su_price where supplyid is not null union select accountsetid, supplyid companyid from t_su_price_lst where supplyid is not null union select accountsetid, supplyid companyid from t_su_purchase where supplyid is not null union select accountsetid, deptid companyid from t_su_purchase where deptid is not null;
create view pub_company_v as select a.* from pub_company a;
create view pub_customer_v as select a.* from pub_customer a;
create view pub_dept_v as select a.* from pub_company a where a.selfflag = 1;
create view pub_employee_v as select a.*, l1.companycode deptcode, l1.companyname deptname, o.operatorname operatorname from pub_employee a left join pub_company l1 on l1.companyid = a.deptid left join t_sys_operator o on o.operatorid = a.operatorid;
create view pub_formoney_v as select a.* from pub_formoney a;
create view pub_goods_aux_v as select a.* from pub_goods_aux a;
create view pub_goods_check_v as select accountsetid, goodsid goodsid from t_acc_sarec_dtl where goodsid is not null union select accountsetid, goodsid goodsid from t_acc_supay_dtl where goodsid is not null union select accountsetid, goodsid goodsid from t_acc_verificate_dtl where goodsid is not null union select accountsetid, goodsid goodsid from t_busi_batch where goodsid is not null union select accountsetid, productid goodsid from t_busi_bom where productid is not null union select accountsetid, materialid goodsid from t_busi_bom_dtl where materialid is not null union select accountsetid, goodsid goodsid from t_busi_lot where goodsid is not null union select accountsetid, goodsid goodsid from t_cm_journal where goodsid is not null union select accountsetid, goodsid goodsid from t_fa_card_dept where goodsid is not null union select accountsetid, goodsid goodsid from t_fa_changed_dept where goodsid is not null union select accountsetid, goodsid goodsid from t_fa_changetype where goodsid is not null union select accountsetid, goodsid goodsid from t_gl_accountbalance where goodsid is not null union select accountsetid, goodsid goodsid from t_gl_busibalance where goodsid is not null union select accountsetid, goodsid goodsid from t_gl_business_verificate where goodsid is not null union select accountsetid, goodsid goodsid from t_gl_exadjustment where goodsid is not null union select accountsetid, goodsid goodsid from t_gl_voucherentry where goodsid is not null union select accountsetid, goodsid goodsid from t_gl_voucherentry_comuse where goodsid is not null union select accountsetid, goodsid goodsid from t_gl_voucherentry_temp where goodsid is not null union select accountsetid, goodsid goodsid from t_gl_ybudget where goodsid is not null union select accountsetid, goodsid goodsid from t_pd_accept_dtl where goodsid is not null union select accountsetid, productid goodsid from t_pd_feeshar_dtl where productid is not null union select accountsetid, goodsid goodsid from t_pd_pick where goodsid is not null union select accountsetid, materialid goodsid from t_pd_pick_dtl where materialid is not null union select accountsetid, goodsid goodsid from t_pd_skcost where goodsid is not null union select accountsetid, productid goodsid from t_pd_task where productid is not null union select accountsetid, materialid goodsid from t_pd_task_dtl where materialid is not null union select accountsetid, goodsid goodsid from t_pd_wip where goodsid is not null union select accountsetid, goodsid goodsid from t_sa_con_dtl where goodsid is not null union select accountsetid, goodsid goodsid from t_sa_invoice_dtl where goodsid is not null union select accountsetid, goodsid goodsid from t_sa_price where goodsid is not null union select accountsetid, goodsid goodsid from t_sa_price_lst where goodsid is not null union select accountsetid, goodsid goodsid from t_sa_sell_dtl where goodsid is not null union select accountsetid, goodsid goodsid from t_sk_adjust where goodsid is not null union select accountsetid, goodsid goodsid from t_sk_cost where goodsid is not null union select accountsetid, goodsid goodsid from t_sk_def_cost where goodsid is not null union select accountsetid, goodsid goodsid from t_sk_entry where goodsid is not null union select accountsetid, goodsid goodsid from t_sk_rem where goodsid is not null union select accountsetid, goodsid goodsid from t_sk_rem_init where goodsid is not null union select accountsetid, goodsid goodsid from t_st_assembly where goodsid is not null union select accountsetid, goodsid goodsid from t_st_assembly_dtl where goodsid is not null union select accountsetid, goodsid goodsid from t_st_in_dtl where goodsid is not null union select accountsetid, goodsid goodsid from t_st_inventory_dtl where goodsid is not null union select accountsetid, goodsid goodsid from t_st_io_doc where goodsid is not null union select accountsetid, goodsid goodsid from t_st_io_init where goodsid is not null union select accountsetid, goodsid goodsid from t_st_ls_dtl where goodsid is not null union select accountsetid, goodsid goodsid from t_st_of_dtl where goodsid is not null union select accountsetid, goodsid goodsid from t_st_out_dtl where goodsid is not null union select accountsetid, goodsid goodsid from t_st_qty_lst where goodsid is not null union select accountsetid, goodsid goodsid from t_st_trac_dtl where goodsid is not null union select accountsetid, goodsid goodsid from t_su_con_dtl where goodsid is not null union select accountsetid, goodsid goodsid from t_su_invoice_dtl where goodsid is not null union select accountsetid, goodsid goodsid from t_su_plan_dtl where goodsid is not null union select accountsetid, goodsid goodsid from t_su_price where goodsid is not null union select accountsetid, goodsid goodsid from t_su_price_lst where goodsid is not null union select accountsetid, goodsid goodsid from t_su_purchase_dtl where goodsid is not null;
create view pub_goods_dtl_v as select a.*, l1.auxclassname auxclassname, h.accmode accmode, h.auxname auxname, h.goodsaccountid goodsaccountid, h.goodscode goodscode, h.goodsname goodsname, h.periodunit periodunit, h.saunitid saunitid, h.stunitid stunitid, h.suunitid suunitid, h.unitid unitid, h.unitsid unitsid, h.usestatus usestatus, h.validperiod validperiod, h.factoryid factoryid, h.goodstype goodstype, h.isbatch isbatch, h.islot islot, h.opcode opcode, h.posid posid, h.sarate sarate, h.saveqty saveqty, h.storeid storeid, h.supplyid supplyid, h.surate surate, h.spec spec, h.salimitprice salimitprice, h.saprice saprice, h.sulimitprice sulimitprice, h.suprice suprice, h.taxrate taxrate, h.costprice costprice from pub_goods_dtl a left join pub_goods h on h.goodsid = a.goodsid left join pub_goods_auxclass l1 on l1.auxclassid = a.auxclassid;
create view pub_goods_v as select a.*, l1.factoryname factoryname, l2.posno posno, l3.storename storename, l4.unit unit, l5.unitsname unitsname from pub_goods a left join t_busi_factory l1 on l1.factoryid = a.factoryid left join t_busi_pos l2 on l2.posid = a.posid left join pub_store l3 on l3.storeid = a.storeid left join t_busi_units_dtl l4 on l4.unitid = a.unitid left join t_busi_units l5 on l5.unitsid = a.unitsid;
create view pub_project_class_v as select a.* from pub_project a;
create view pub_project_v as select a.* from pub_project a;
create view pub_store_check_v as select accountsetid, storeid storeid from pub_goods where storeid is not null union select accountsetid, storeid storeid from t_busi_bom_dtl where storeid is not null union select accountsetid, storeid storeid from t_pd_accept where storeid is not null union select accountsetid, storeid storeid from t_pd_pick_dtl where storeid is not null union select accountsetid, storeid storeid from t_sa_invoice_dtl where storeid is not null union select accountsetid, storeid storeid from t_sa_sell_dtl where storeid is not null union select accountsetid, storeid storeid from t_sk_adjust where storeid is not null union select accountsetid, storeid storeid from t_sk_calc_log where storeid is not null union select accountsetid, storeid storeid from t_sk_cost where storeid is not null union select accountsetid, storeid storeid from t_sk_entry where storeid is not null union select accountsetid, storeid storeid from t_sk_rem where storeid is not null union select accountsetid, storeid storeid from t_sk_rem_init where storeid is not null union select accountsetid, storeid storeid from t_st_assembly where storeid is not null union select accountsetid, matstoreid storeid from t_st_assembly_dtl where matstoreid is not null union select accountsetid, storeid storeid from t_st_in where storeid is not null union select accountsetid, storeid storeid from t_st_inventory where storeid is not null union select accountsetid, storeid storeid from t_st_io_doc where storeid is not null union select accountsetid, storeid storeid from t_st_io_init where storeid is not null union select accountsetid, storeid storeid from t_st_ls where storeid is not null union select accountsetid, storeid storeid from t_st_of where storeid is not null union select accountsetid, storeid storeid from t_st_out where storeid is not null union select accountsetid, storeid storeid from t_st_qty_lst where storeid is not null union select accountsetid, fromstoreid storeid from t_st_trac where fromstoreid is not null union select accountsetid, tostoreid storeid from t_st_trac where tostoreid is not null union select accountsetid, storeid storeid from t_su_invoice_dtl where storeid is not null union select accountsetid, storeid storeid from t_su_purchase_dtl where storeid is not null;
create view pub_store_v as select a.* from pub_store a;
create view pub_supplyer_v as select a.* from pub_supplyer a;
create view pub_unit_check_v as select accountsetid, unitid unitid from pub_goods where unitid is not null union select accountsetid, saunitid unitid from pub_goods where saunitid is not null union select accountsetid, suunitid unitid from pub_goods where suunitid is not null union select accountsetid, stunitid unitid from pub_goods where stunitid is not null union select accountsetid, goodsunitid unitid from t_acc_sarec_dtl where goodsunitid is not null union select accountsetid, goodsuseunitid unitid from t_acc_sarec_dtl where goodsuseunitid is not null union select accountsetid, goodsunitid unitid from t_acc_supay_dtl where goodsunitid is not null union select accountsetid, goodsuseunitid unitid from t_acc_supay_dtl where goodsuseunitid is not null union select accountsetid, goodsunitid unitid from t_busi_batch where goodsunitid is not null union select accountsetid, materialunitid unitid from t_busi_bom_dtl where materialunitid is not null union select accountsetid, materialuseunitid unitid from t_busi_bom_dtl where materialuseunitid is not null union select accountsetid, unitid unitid from t_gl_account where unitid is not null union select accountsetid, unitid unitid from t_gl_voucherentry where unitid is not null union select accountsetid, unitid unitid from t_gl_voucherentry_comuse where unitid is not null union select accountsetid, unitid unitid from t_gl_voucherentry_temp where unitid is not null union select accountsetid, goodsunitid unitid from t_pd_accept_dtl where goodsunitid is not null union select accountsetid, goodsunitid unitid from t_pd_pick where goodsunitid is not null union select accountsetid, goodsuseunitid unitid from t_pd_pick where goodsuseunitid is not null union select accountsetid, goodsuseunitid unitid from t_pd_task where goodsuseunitid is not null union select accountsetid, goodsunitid unitid from t_sa_con_dtl where goodsunitid is not null union select accountsetid, goodsuseunitid unitid from t_sa_con_dtl where goodsuseunitid is not null union select accountsetid, goodsunitid unitid from t_sa_invoice_dtl where goodsunitid is not null union select accountsetid, goodsuseunitid unitid from t_sa_invoice_dtl where goodsuseunitid is not null union select accountsetid, goodsuseunitid unitid from t_sa_price where goodsuseunitid is not null union select accountsetid, goodsunitid unitid from t_sa_price_lst where goodsunitid is not null union select accountsetid, goodsunitid unitid from t_sa_sell_dtl where goodsunitid is not null union select accountsetid, goodsuseunitid unitid from t_sa_sell_dtl where goodsuseunitid is not null union select accountsetid, goodsunitid unitid from t_sk_adjust where goodsunitid is not null union select accountsetid, goodsunitid unitid from t_sk_rem where goodsunitid is not null union select accountsetid, goodsunitid unitid from t_sk_rem_init where goodsunitid is not null union select accountsetid, goodsunitid unitid from t_st_assembly where goodsunitid is not null union select accountsetid, goodsunitid unitid from t_st_in_dtl where goodsunitid is not null union select accountsetid, goodsunitid unitid from t_st_inventory_dtl where goodsunitid is not null union select accountsetid, goodsunitid unitid from t_st_io_doc where goodsunitid is not null union select accountsetid, goodsunitid unitid from t_st_io_init where goodsunitid is not null union select accountsetid, goodsunitid unitid from t_st_ls_dtl where goodsunitid is not null union select accountsetid, goodsunitid unitid from t_st_of_dtl where goodsunitid is not null union select accountsetid, goodsunitid unitid from t_st_out_dtl where goodsunitid is not null union select accountsetid, goodsunitid unitid from t_st_qty_lst where goodsunitid is not null union select accountsetid, goodsunitid unitid from t_st_trac_dtl where goodsunitid is not null union select accountsetid, goodsunitid unitid from t_su_con_dtl where goodsunitid is not null union select accountsetid, goodsuseunitid unitid from t_su_con_dtl where goodsuseunitid is not null union select accountsetid, goodsunitid unitid from t_su_invoice_dtl where goodsunitid is not null union select accountsetid, goodsuseunitid unitid from t_su_invoice_dtl where goodsuseunitid is not null union select accountsetid, goodsunitid unitid from t_su_plan_dtl where goodsunitid is not null union select accountsetid, goodsuseunitid unitid from t_su_plan_dtl where goodsuseunitid is not null union select accountsetid, goodsuseunitid unitid from t_su_price where goodsuseunitid is not null union select accountsetid, goodsunitid unitid from t_su_price_lst where goodsunitid is not null union select accountsetid, goodsunitid unitid from t_su_purchase_dtl where goodsunitid is not null union select accountsetid, goodsuseunitid unitid from t_su_purchase_dtl where goodsuseunitid is not null;
create view t_acc_sarec_dtl_v as select a.*, h.accmonth accmonth, h.accyear accyear, h.appdate appdate, h.appmanid appmanid, h.billno billno, h.billtypes billtypes, h.busidate busidate, h.credate credate, h.curdtlmoney curdtlmoney, h.curtotal curtotal, h.customid customid, h.customname customname, h.deptid deptid, h.deptname deptname, h.dtlmoney dtlmoney, h.exchange exchange, h.finishflag finishflag, h.fmid fmid, h.initflag initflag, h.inputmanid inputmanid, h.salerid salerid, h.salername salername, h.settledate settledate, h.settlemode settlemode, h.total total, h.usestatus usestatus, h.summary summary, gx.goodscode goodscode, gx.goodsname goodsname, gx.goodstype goodstype, ux.unit goodsunit, uy.unit goodsuseunit, si.billno sourceno from t_acc_sarec_dtl a left join t_acc_sarec h on h.sarecid = a.sarecid left join t_sa_invoice_dtl sd on sd.invoicedtlid = a.sourceid and a.sourcetable = 25 left join t_sa_invoice si on si.invoiceid = sd.invoiceid left join pub_goods gx on gx.goodsid = a.goodsid left join t_busi_units_dtl ux on ux.unitid = a.goodsunitid left join t_busi_units_dtl uy on uy.unitid = a.goodsuseunitid;
create view t_acc_sarec_v as select a.*, l1.customcode customcode from t_acc_sarec a left join pub_customer l1 on l1.customid = a.customid;
create view t_acc_supay_dtl_v as select a.*, h.accmonth accmonth, h.accyear accyear, h.appdate appdate, h.appmanid appmanid, h.billno billno, h.billtypes billtypes, h.busidate busidate, h.buyerid buyerid, h.buyername buyername, h.credate credate, h.curdtlmoney curdtlmoney, h.curtotal curtotal, h.deptid deptid, h.deptname deptname, h.dtlmoney dtlmoney, h.exchange exchange, h.finishflag finishflag, h.fmid fmid, h.initflag initflag, h.inputmanid inputmanid, h.settledate settledate, h.settlemode settlemode, h.supplyid supplyid, h.supplyname supplyname, h.total total, h.usestatus usestatus, h.summary summary, gx.goodscode goodscode, gx.goodsname goodsname, gx.goodstype goodstype, ux.unit goodsunit, uy.unit goodsuseunit, si.billno sourceno from t_acc_supay_dtl a left join t_acc_supay h on h.supayid = a.supayid left join t_su_invoice_dtl sd on sd.invoicedtlid = a.sourceid and a.sourcetable = 14 left join t_su_invoice si on si.invoiceid = sd.invoiceid left join pub_goods gx on gx.goodsid = a.goodsid left join t_busi_units_dtl ux on ux.unitid = a.goodsunitid left join t_busi_units_dtl uy on uy.unitid = a.goodsuseunitid;
create view t_acc_supay_v as select a.*, l1.supplycode supplycode from t_acc_supay a left join pub_supplyer l1 on l1.supplyid = a.supplyid;
create view t_acc_verificate_dtl_v as select a.*, h.accmonth accmonth, h.accyear accyear, h.appdate appdate, h.appmanid appmanid, h.billno billno, h.billtypes billtypes, h.busidate busidate, h.credate credate, h.deptid deptid, h.deptname deptname, h.employeeid employeeid, h.employeename employeename, h.inputmanid inputmanid, h.scompanyid scompanyid, h.scompanyname scompanyname, h.summary summary, h.tcompanyid tcompanyid, h.tcompanyname tcompanyname, h.usestatus usestatus, h.voucherflag voucherflag, h.voucherid voucherid, h.voucherno voucherno, l1.fmname fmname from t_acc_verificate_dtl a left join t_acc_verificate h on h.verificateid = a.verificateid left join pub_formoney l1 on l1.fmid = a.fmid;
create view t_acc_verificate_genpp_vou_v as select a.*, h.verificateid seqid, h.accmonth accmonth, h.accyear accyear, h.appdate appdate, h.appmanid appmanid, h.billno billno, h.billtypes billtypes, h.busidate busidate, h.credate credate, h.deptid deptid, h.deptname deptname, h.employeeid employeeid, h.employeename employeename, h.inputmanid inputmanid, h.scompanyid scompanyid, h.scompanyname scompanyname, h.summary summary, h.tcompanyid tcompanyid, h.tcompanyname tcompanyname, h.usestatus usestatus, h.voucherflag voucherflag, h.voucherid voucherid, h.voucherno voucherno, h.scompanyid supplyid from t_acc_verificate_dtl a join t_acc_verificate h on h.verificateid = a.verificateid where h.billtypes = 3;
create view t_acc_verificate_genps_vou_v as select a.*, h.verificateid seqid, h.accmonth accmonth, h.accyear accyear, h.appdate appdate, h.appmanid appmanid, h.billno billno, h.billtypes billtypes, h.busidate busidate, h.credate credate, h.deptid deptid, h.deptname deptname, h.employeeid employeeid, h.employeename employeename, h.inputmanid inputmanid, h.scompanyid scompanyid, h.scompanyname scompanyname, h.summary summary, h.tcompanyid tcompanyid, h.tcompanyname tcompanyname, h.usestatus usestatus, h.voucherflag voucherflag, h.voucherid voucherid, h.voucherno voucherno, h.scompanyid supplyid, h.tcompanyid customid from t_acc_verificate_dtl a join t_acc_verificate h on h.verificateid = a.verificateid where h.billtypes = 2;
create view t_acc_verificate_gensp_vou_v as select a.*, h.verificateid seqid, h.accmonth accmonth, h.accyear accyear, h.appdate appdate, h.appmanid appmanid, h.billno billno, h.billtypes billtypes, h.busidate busidate, h.credate credate, h.deptid deptid, h.deptname deptname, h.employeeid employeeid, h.employeename employeename, h.inputmanid inputmanid, h.scompanyid scompanyid, h.scompanyname scompanyname, h.summary summary, h.tcompanyid tcompanyid, h.tcompanyname tcompanyname, h.usestatus usestatus, h.voucherflag voucherflag, h.voucherid voucherid, h.voucherno voucherno, h.scompanyid customid, h.tcompanyid supplyid from t_acc_verificate_dtl a join t_acc_verificate h on h.verificateid = a.verificateid where h.billtypes = 1;
create view t_acc_verificate_genss_vou_v as select a.*, h.verificateid seqid, h.accmonth accmonth, h.accyear accyear, h.appdate appdate, h.appmanid appmanid, h.billno billno, h.billtypes billtypes, h.busidate busidate, h.credate credate, h.deptid deptid, h.deptname deptname, h.employeeid employeeid, h.employeename employeename, h.inputmanid inputmanid, h.scompanyid scompanyid, h.scompanyname scompanyname, h.summary summary, h.tcompanyid tcompanyid, h.tcompanyname tcompanyname, h.usestatus usestatus, h.voucherflag voucherflag, h.voucherid voucherid, h.voucherno voucherno, h.scompanyid customid from t_acc_verificate_dtl a join t_acc_verificate h on h.verificateid = a.verificateid where h.billtypes = 4;
create view t_acc_verificate_v as select a.* from t_acc_verificate a;
create view t_als_case_budget_v as select a.accmonth, a.accountsetid, a.accyear, a.alsid, l2.alsname, a.amount, a.anaflag, a.budgetid, a.itemid, l1.itemname, a.ordernum, l2.reportid, l3.reportname, l2.sysflag, l2.ytdflag from t_als_case_budget a left join t_als_case_item l1 on l1.itemid = a.itemid left join t_als_case_def l2 on l2.alsid = a.alsid left join t_report l3 on l3.report_id = l2.reportid;
create view t_als_case_def_v as select a.* from t_als_case_def a;
create view t_als_report_col_v as select a.* from t_als_report_col a;
create view t_busi_batch_v as select a.*, l1.goodscode goodscode, l1.goodsname goodsname, l3.unit goodsuseunit, l2.operatorname inputmanname from t_busi_batch a left join pub_goods l1 on l1.goodsid = a.goodsid left join t_sys_operator l2 on l2.operatorid = a.inputmanid left join t_busi_units_dtl l3 on l3.unitid = a.goodsunitid;
create view t_busi_lot_v as select a.*, l1.goodscode goodscode, l1.goodsname goodsname, l2.operatorname inputmanname from t_busi_lot a left join pub_goods l1 on l1.goodsid = a.goodsid left join t_sys_operator l2 on l2.operatorid = a.inputmanid;
create view t_busi_bom_dtl_v as select a.*, a.materialqty / nullif(h.productqty, 0) bomrate, l1.goodscode materialcode, l1.goodsname materialname, l1.goodstype materialtype, l2.unit materialunit, l3.unit materialuseunit, l4.storecode storecode, l4.storename storename, h.productauxcode productauxcode, h.productid productid, h.usestatus usestatus, h.productqty productqty, h.productauxname productauxname, g.goodscode productcode, g.goodsname productname, g.goodstype producttype, h.productunitid productunitid, u1.unit productunit, h.productuseqty productuseqty, h.productuseunitid productuseunitid, u2.unit productuseunit from t_busi_bom_dtl a left join t_busi_bom h on h.bomid = a.bomid left join pub_goods l1 on l1.goodsid = a.materialid left join t_busi_units_dtl l2 on l2.unitid = a.materialunitid left join t_busi_units_dtl l3 on l3.unitid = a.materialuseunitid left join pub_store l4 on l4.storeid = a.storeid left join pub_goods g on g.goodsid = h.productid left join t_busi_units_dtl u1 on u1.unitid = h.productunitid left join t_busi_units_dtl u2 on u2.unitid = h.productuseunitid;
create view t_busi_bom_v as select a.*, g.goodscode productcode, g.goodsname productname, g.goodstype producttype, u1.unit productunit, u2.unit productuseunit, o.operatorname inputmanname from t_busi_bom a left join pub_goods g on g.goodsid = a.productid left join t_busi_units_dtl u1 on u1.unitid = a.productunitid left join t_busi_units_dtl u2 on u2.unitid = a.productuseunitid left join t_sys_operator o on o.operatorid = a.inputmanid;
create view t_busi_checkout_v as select accountsetid, '采购管理' prodname from t_su_plan union select accountsetid, '采购管理' prodname from t_su_con union select accountsetid, '采购管理' prodname from t_su_purchase where nvl(initflag,0) = 0 union select accountsetid, '采购管理' prodname from t_su_invoice where nvl(initflag,0) = 0 union select accountsetid, '销售管理' prodname from t_sa_list union select accountsetid, '销售管理' prodname from t_sa_plan union select accountsetid, '销售管理' prodname from t_sa_con union select accountsetid, '销售管理' prodname from t_sa_sell where nvl(initflag,0) = 0 union select accountsetid, '销售管理' prodname from t_sa_invoice where nvl(initflag,0) = 0 union select accountsetid, '仓库管理' prodname from t_st_in union select accountsetid, '仓库管理' prodname from t_st_out union select accountsetid, '仓库管理' prodname from t_st_ls union select accountsetid, '仓库管理' prodname from t_st_of union select accountsetid, '仓库管理' prodname from t_st_inventory union select accountsetid, '仓库管理' prodname from t_st_assembly union select accountsetid, '仓库管理' prodname from t_st_trac union select accountsetid, '应收应付' prodname from t_acc_sarec where nvl(initflag,0) = 0 union select accountsetid, '应收应付' prodname from t_acc_supay where nvl(initflag,0) = 0 union select accountsetid, '应收应付' prodname from t_acc_verificate union select accountsetid, '存货核算' prodname from t_sk_adjust union select accountsetid, '生产管理' prodname from t_pd_task union select accountsetid, '生产管理' prodname from t_pd_pick union select accountsetid, '生产管理' prodname from t_pd_accept union select accountsetid, '生产管理' prodname from t_pd_feeshar union select accountsetid, '生产管理' prodname from t_pd_wip;
create view t_busi_units_dtl_v as select a.*, h.unitscode unitscode, h.unitsname unitsname from t_busi_units_dtl a left join t_busi_units h on h.unitsid = a.unitsid;
create view t_busi_voutemplate_doc_v as select a.*, o.operatorname inputmanname from t_busi_voutemplate_doc a left join t_sys_operator o on o.operatorid = a.inputmanid;
create view t_busi_voutemplate_dtl_v as select a.*, c.companycode companycode, c.companyname companyname, e.employeecode employeecode, e.employeename employeename, g.goodscode goodscode, g.goodsname goodsname, d.companycode deptcode, d.companyname deptname, p.projectcode projectcode, p.projectname projectname from t_busi_voutemplate_dtl a left join pub_company c on c.companyid = a.companyid left join pub_employee e on e.employeeid = a.employeeid left join pub_goods g on g.goodsid = a.goodsid left join pub_company d on d.companyid = a.deptid left join pub_project p on p.projectid = a.projectid;
create view t_busi_voutemplate_type_v as select 1 typeid, '采购进货单' typename from dual union all select 4 typeid, '采购进货(货票同行)' typename from dual union all select 5 typeid, '采购发票' typename from dual union all select 6 typeid, '采购费用' typename from dual union all select 7 typeid, '产品入库' typename from dual union all select 9 typeid, '销售发货单' typename from dual union all select 13 typeid, '销售发票' typename from dual union all select 17 typeid, '委托销售发货单' typename from dual union all select 21 typeid, '委托销售发票' typename from dual union all select 23 typeid, '生产领料' typename from dual union all select 25 typeid, '报损单' typename from dual union all select 29 typeid, '报溢单' typename from dual union all select 33 typeid, '其他入库单' typename from dual union all select 37 typeid, '其他出库单' typename from dual union all select 41 typeid, '仓库调拨单' typename from dual union all select 45 typeid, '入库成本调整单' typename from dual union all select 46 typeid, '出库成本调整单' typename from dual union all select 49 typeid, '预收款' typename from dual union all select 53 typeid, '收款单' typename from dual union all select 54 typeid, '预收冲应收' typename from dual union all select 57 typeid, '预付款' typename from dual union all select 61 typeid, '付款单' typename from dual union all select 62 typeid, '预付冲应付' typename from dual union all select 65 typeid, '费用分摊单' typename from dual union all select 66 typeid, '应收冲应付' typename from dual union all select 67 typeid, '应付冲应收' typename from dual union all select 68 typeid, '应付转应付' typename from dual union all select 69 typeid, '应收转应收' typename from dual;
create view t_busi_voutemplate_v as select a.*, h.typeid typeid, h.defaultflag defaultflag, h.tempno tempno, h.tempname tempname, h.vouchertypeid vouchertypeid, h.businocol businocol from t_busi_voutemplate_dtl a join t_busi_voutemplate_doc h on h.seqid = a.seqid;
create view t_cm_balance_v as select a.*, l1.accountid accountid, l1.cashacccode cashacccode, l1.cashaccname cashaccname, l1.standard standard from t_cm_balance a left join t_cm_cashacc l1 on l1.cashaccid = a.cashaccid;
create view t_cm_cashacc_v as select a.*, l1.accountcode accountcode, l1.accountname accountname from t_cm_cashacc a left join t_gl_account l1 on l1.accountid = a.accountid;
create view t_cm_cashcheck_v as select a.*, l1.cashacccode cashacccode, l1.cashaccname cashaccname from t_cm_cashcheck a left join t_cm_cashacc l1 on l1.cashaccid = a.cashaccid;
create view t_cm_journal_v as select a.*, l1.serialnum serialnum, l2.cashacccode cashacccode, l2.cashaccname cashaccname, l2.accountid cashaccountid, l4.accountcode cashaccountcode, l3.accountcode accountcode, l3.accountname accountname, dn.companyname deptname, cn.companyname companyname, en.employeename employeename, gn.goodsname goodsname, pn.projectname projectname, x1.extname extname1, x2.extname extname2, x3.extname extname3, x4.extname extname4, x5.extname extname5, x6.extname extname6, vdn.companyname vdeptname, vcn.companyname vcompanyname, ven.employeename vemployeename, vgn.goodsname vgoodsname, vpn.projectname vprojectname, vx1.extname vextname1, vx2.extname vextname2, vx3.extname vextname3, vx4.extname vextname4, vx5.extname vextname5, vx6.extname vextname6 from t_cm_journal a left join t_gl_voucher l1 on l1.voucherid = a.voucherid left join t_cm_cashacc l2 on l2.cashaccid = a.cashaccid left join t_gl_account l3 on l3.accountid = a.accountid left join t_gl_account l4 on l4.accountid = l2.accountid left join pub_company dn on dn.companyid = a.deptid left join pub_company cn on cn.companyid = a.companyid left join pub_employee en on en.employeeid = a.employeeid left join pub_goods gn on gn.goodsid = a.goodsid left join pub_project pn on pn.projectid = a.projectid left join t_sys_ext x1 on x1.extid = a.ext1id left join t_sys_ext x2 on x2.extid = a.ext2id left join t_sys_ext x3 on x3.extid = a.ext3id left join t_sys_ext x4 on x4.extid = a.ext4id left join t_sys_ext x5 on x5.extid = a.ext5id left join t_sys_ext x6 on x6.extid = a.ext6id left join pub_company vdn on vdn.companyid = a.vdeptid left join pub_company vcn on vcn.companyid = a.vcompanyid left join pub_employee ven on ven.employeeid = a.vemployeeid left join pub_goods vgn on vgn.goodsid = a.vgoodsid left join pub_project vpn on vpn.projectid = a.vprojectid left join t_sys_ext vx1 on vx1.extid = a.vext1id left join t_sys_ext vx2 on vx2.extid = a.vext2id left join t_sys_ext vx3 on vx3.extid = a.vext3id left join t_sys_ext vx4 on vx4.extid = a.vext4id left join t_sys_ext vx5 on vx5.extid = a.vext5id left join t_sys_ext vx6 on vx6.extid = a.vext6id;
create view t_cm_note_v as select a.*, e1.operatorname purchasemanname, e2.employeename receivemanname, d2.companyname receivedeptname, e3.employeename reimbursemanname, d3.companyname reimbursedeptname, e4.operatorname invalidmanname from t_cm_note a left join t_sys_operator e1 on e1.operatorid = a.purchasemanid left join pub_employee e2 on e2.employeeid = a.receivemanid left join pub_company d2 on d2.companyid = a.receivedeptid left join pub_employee e3 on e3.employeeid = a.reimbursemanid left join pub_company d3 on d3.companyid = a.reimbursedeptid left join t_sys_operator e4 on e4.operatorid = a.invalidmanid;
create view t_cm_stats_v as select a.*, l1.cashacccode cashacccode, l1.cashaccname cashaccname from t_cm_stats a left join t_cm_cashacc l1 on l1.cashaccid = a.cashaccid;
create view t_fa_balance_v as select a.*, h.changetypeid changetypeid, h.classid classid, h.gdzccode gdzccode, h.gdzcname gdzcname, h.placeid placeid, h.usestatus usestatus from t_fa_balance a left join t_fa_card h on h.cardid = a.cardid;
create view t_fa_card_dept_v as select a.accountsetid, a.assignscale, a.cardid, a.companycode, a.companyid, a.companyname, a.depreaccountid, a.deptid, a.employeecode, a.employeeid, a.employeename, a.goodscode, a.goodsid, a.goodsname, a.memo, a.projectcode, a.projectid, a.projectname, a.seqid, d.companycode deptcode, d.companyname deptname, c.accountcode accountcode, c.accountname accountname, h.accmonth accmonth, h.accyear accyear, h.initflag initflag, h.usestatus usestatus from t_fa_card_dept a left join t_fa_card h on h.cardid = a.cardid left join pub_company d on d.companyid = a.deptid left join t_gl_account c on c.accountid = a.depreaccountid;
create view t_fa_card_v as select a.accmonth, a.accountsetid, a.accyear, a.addvoucherflag, a.addvoucherid, a.alreadyvalue, a.alreadywork, a.cardid, a.changedate, a.changetypeid, a.classid, a.clearflag, a.depreaccountid, a.depreflag, a.depremethodid, a.deprevoucherflag, a.deprevoucherid, a.estimatemonth, a.estimatevalue, a.estimatework, a.gdzcaccountid, a.gdzccode, a.gdzcid, a.gdzcname, a.gdzcnumber, a.impuncheck, a.initflag, a.isline, a.lineyear, a.localmonthwork, a.manufacturer, a.measure, a.memo, a.monthcount, a.monthdeprevalue, a.netmoney, a.netvalue, a.originalvalue, a.placeid, a.proarea, a.qty, a.remainrate, a.specification, a.startdate, a.supplyid, a.todec, a.todecaccountid, a.usedept, a.usestatus, a.workunit, a.comefrom, v.serialnum serialnum, l1.accountname depreaccountname, l2.accountname gdzcaccountname, l3.supplyname supplyname, l4.accountname todecaccountname, l5.classname classname from t_fa_card a left join t_gl_account l1 on l1.accountid = a.depreaccountid left join t_gl_account l2 on l2.accountid = a.gdzcaccountid left join pub_supplyer l3 on l3.supplyid = a.supplyid left join t_gl_account l4 on l4.accountid = a.todecaccountid left join t_fa_class l5 on l5.classid = a.classid left join t_gl_voucher v on v.voucherid = a.addvoucherid;
create view t_fa_changed_dept_v as select a.accountsetid, a.assignscale, a.changeid, a.companycode, a.companyid, a.companyname, a.depreaccountid, a.deptid, a.employeecode, a.employeeid, a.employeename, a.goodscode, a.goodsid, a.goodsname, a.memo, a.projectcode, a.projectid, a.projectname, a.seqid, d.companycode deptcode, d.companyname deptname, c.accountcode accountcode, c.accountname accountname from t_fa_changed_dept a left join t_fa_changed h on h.changeid = a.changeid left join pub_company d on d.companyid = a.deptid left join t_gl_account c on c.accountid = a.depreaccountid;
create view t_fa_changed_v as select a.*, v.serialnum serialnum from t_fa_changed a left join t_gl_voucher v on v.voucherid = a.voucherid;
create view t_fa_changetype_v as select a.*, l1.accountcode accountcode, l1.accountname accountname from t_fa_changetype a left join t_gl_account l1 on l1.accountid = a.changetypeaccountid;
create view t_fa_class_v as select a.*, l1.accountname gdzcaccountname, l2.accountname depreaccountname, l3.accountname todecaccountname, l4.accountname clearaccountname from t_fa_class a left join t_gl_account l1 on l1.accountid = a.gdzcaccountid left join t_gl_account l2 on l2.accountid = a.depreaccountid left join t_gl_account l3 on l3.accountid = a.todecaccountid left join t_gl_account l4 on l4.accountid = a.clearaccountid;
create view t_fa_depre_v as select a.accmonth, a.accountsetid, a.accyear, a.addvoucherflag, a.addvoucherid, a.alreadyvalue, a.alreadywork, a.cardid, a.changedate, a.changetypeid, a.classid, a.clearflag, a.depreaccountid, a.depreflag, a.depremethodid, a.deprevoucherflag, a.deprevoucherid, a.estimatemonth, a.estimatevalue, a.estimatework, a.gdzcaccountid, a.gdzccode, a.gdzcid, a.gdzcname, a.gdzcnumber, a.impuncheck, a.initflag, a.isline, a.lineyear, a.localmonthwork, a.manufacturer, a.measure, a.memo, a.monthcount, a.monthdeprevalue, a.netmoney, a.netvalue, a.originalvalue, a.placeid, a.proarea, a.qty, a.remainrate, a.specification, a.startdate, a.supplyid, a.todec, a.todecaccountid, a.usedept, a.usestatus, a.workunit, a.comefrom, v.serialnum serialnum from t_fa_card a left join t_gl_voucher v on v.voucherid = a.deprevoucherid;
create view t_fa_gdzc_dept_v as select a.* from t_fa_gdzc_dept a;
create view t_fa_gdzc_v as select a.* from t_fa_gdzc a;
create view t_fa_transfercw_v as select a.*, v.serialnum serialnum from t_fa_changed a left join t_gl_voucher v on v.voucherid = a.voucherid where a.changeflag = 2 union all select c.accmonth, c.accountsetid, c.accyear, null, null, null, c.alreadyvalue, c.alreadywork, c.cardid, c.changedate, null, null, null, c.changetypeid, c.classid, c.clearflag, c.depreaccountid, c.depremethodid, c.estimatemonth, c.estimatevalue, c.estimatework, c.gdzcaccountid, c.gdzccode, c.gdzcname, c.gdzcnumber, c.localmonthwork, c.manufacturer, c.measure, c.memo, c.monthcount, c.monthdeprevalue, c.netmoney, c.netvalue, c.originalvalue, c.placeid, c.proarea, c.qty, c.remainrate, c.specification, c.supplyid, c.todec, c.todecaccountid, c.usedept, c.usestatus, c.addvoucherflag, c.addvoucherid, c.workunit, v.serialnum from t_fa_card c left join t_gl_voucher v on v.voucherid = c.addvoucherid where c.usestatus = 1;
create view t_fa_work_v as select a.*, h.changetypeid changetypeid, h.classid classid, h.depreflag depreflag, h.gdzccode gdzccode, h.localmonthwork localmonthwork, h.usestatus usestatus from t_fa_work a left join t_fa_card h on h.cardid = a.cardid;
create view t_gl_account_v as select a.*, l1.accounttypecode accounttypecode, l1.typeflag typeflag, l2.cashflowname cashflowname, l3.cashflowname attcashflowname, l4.unitsname unitsname, l2.cashflowcode cashflowcode, l3.cashflowcode attcashflowcode from t_gl_account a left join t_gl_accounttype l1 on l1.accounttypeid = a.accounttypeid left join t_gl_cashflowitem l2 on l2.cashflowid = a.cashflowid left join t_gl_cashflowitem l3 on l3.cashflowid = a.attcashflowid left join t_busi_units l4 on l4.unitsid = a.unitsid;
create view t_gl_accountbalance_v as select a.* from t_gl_accountbalance a;
create view t_gl_amortize_dtl_v as select a.*, l1.accountcode accountcode, l1.accountname accountname from t_gl_amortize_dtl a left join t_gl_account l1 on l1.accountid = a.accountid;
create view t_gl_busibalance_v as select a.* from t_gl_busibalance a;
create view t_gl_cashflow_check_v as select a.*, l1.fmname fmname from t_gl_cashflow_check a left join pub_formoney l1 on l1.fmid = a.fmid;
create view t_gl_cashflow_init_v as select a.*, h.cashflowcode cashflowcode, h.cashflowfullname cashflowfullname, h.cashflowname cashflowname, h.isatt isatt, h.isleaf isleaf from t_gl_cashflow_init a left join t_gl_cashflowitem h on h.cashflowid = a.cashflowid;
create view t_gl_cashflow_v as select a.*, l1.cashflowcode cashattflowcode, l1.cashflowname cashattflowname, l2.cashflowcode cashflowcode, l2.cashflowname cashflowname from t_gl_cashflow a left join t_gl_voucher h on h.voucherid = a.voucherid left join t_gl_cashflowitem l1 on l1.cashflowid = a.cashattflowid left join t_gl_cashflowitem l2 on l2.cashflowid = a.cashflowid;
create view t_gl_exadjustment_v as select a.*, a.accyear * 100 + a.accmonth logicmm, l1.accountcode accountcode, l1.accountname accountname, f.fmname fmname, d.companyname deptname, c.companyname companyname, e.employeename employeename, p.projectname projectname, g.goodsname goodsname, x1.extname extname1, x2.extname extname2, x3.extname extname3, x4.extname extname4, x5.extname extname5, x6.extname extname6 from t_gl_exadjustment a left join t_gl_account l1 on l1.accountid = a.accountid left join pub_formoney f on f.fmid = a.fmid left join pub_company d on d.companyid = a.deptid left join pub_company c on c.companyid = a.companyid left join pub_employee e on e.employeeid = a.employeeid left join pub_project p on p.projectid = a.projectid left join pub_goods g on g.goodsid = a.goodsid left join t_sys_ext x1 on x1.extid = a.ext1id left join t_sys_ext x2 on x2.extid = a.ext2id left join t_sys_ext x3 on x3.extid = a.ext3id left join t_sys_ext x4 on x4.extid = a.ext4id left join t_sys_ext x5 on x5.extid = a.ext5id left join t_sys_ext x6 on x6.extid = a.ext6id;
create view t_gl_mbudget_v as select a.* from t_gl_mbudget a;
create view t_gl_multiple_accdtl_v as select a.* from t_gl_multiple_accdtl a;
create view t_gl_multiple_auxdtl_v as select a.* from t_gl_multiple_auxdtl a;
create view t_gl_multiple_doc_v as select a.* from t_gl_multiple_doc a;
create view t_gl_multiple_fmdtl_v as select a.*, l1.fmname fmname from t_gl_multiple_fmdtl a left join pub_formoney l1 on l1.fmid = a.fmid;
create view t_gl_reportcashflow_v as select a.*, h.credate credate, h.ispost ispost, a.accyear*100+a.accmonth useaccmm, l1.cashflowcode maincashflowcode, l1.cashflowname maincashflowname, l2.cashflowcode attcashflowcode, l2.cashflowname attcashflowname from t_gl_cashflow a left join t_gl_voucher h on h.voucherid = a.voucherid left join t_gl_cashflowitem l1 on l1.cashflowid = a.cashflowid left join t_gl_cashflowitem l2 on l2.cashflowid = a.cashattflowid;
create view t_gl_tcashflow_data_v as select a.*, l1.accountcode accountcode, l1.accountname accountname, l1.accountstage mainaccountstage, l1.cashflag cashflag, h.credate credate, h.ispost ispost, l1.profitflag profitflag, a.accyear*100+a.accmonth useaccmm, l2.accountid toaccountid, l3.accountcode toaccountcode, l3.accountname toaccountname, l3.accountstage accountstage, l3.usestatus usestatus, l2.deptid deptid, l2.companyid companyid, l2.employeeid employeeid, l2.goodsid goodsid, l2.projectid projectid, c1.cashflowcode cashflowcode, c1.cashflowname cashflowname, c2.cashflowcode cashattflowcode, c2.cashflowname cashattflowname from t_gl_cashflow a left join t_gl_voucher h on h.voucherid = a.voucherid left join t_gl_account l1 on l1.accountid = a.accountid left join t_gl_voucherentry l2 on l2.voucherentryid = a.tovoucherdtlid left join t_gl_account l3 on l3.accountid = l2.accountid left join t_gl_cashflowitem c1 on c1.cashflowid = a.cashflowid left join t_gl_cashflowitem c2 on c2.cashflowid = a.cashattflowid;
create view t_gl_tcashflow_v as select a.*, h.accyear accyear, h.accmonth accmonth, l1.cashflag cashflag, h.credate credate, l1.profitflag profitflag, h.accyear*100+h.accmonth useaccmm from t_gl_voucherentry a left join t_gl_voucher h on h.voucherid = a.voucherid left join t_gl_account l1 on l1.accountid = a.accountid;
create view t_gl_transferprofitloss_dtl_v as select a.*, cast(null as NUMBER) accountid, cast(null as VARCHAR2(200)) accountcode, cast(null as VARCHAR2(200)) accountname, cast(null as NUMBER) typeflag, cast(null as NUMBER) destaccountid, cast(null as VARCHAR2(200)) destaccountcode, cast(null as VARCHAR2(200)) destaccountname from t_gl_transferprofitloss a;
create view t_gl_transfertemplate_dtl_v as select a.*, h.lastransmonth lastransmonth, h.transfername transfername, h.usestatus usestatus, l1.accountcode accountcode, l1.accountname accountname from t_gl_transfertemplate_dtl a left join t_gl_transfertemplate h on h.transferid = a.transferid left join t_gl_account l1 on l1.accountid = a.accountid;
create view t_gl_voucash_dtl_v as select a.*, h.approvedate approvedate, h.approveid approveid, h.approver approver, h.approvercode approvercode, h.attachments attachments, h.billno billno, h.cashflowflag cashflowflag, h.cashier cashier, h.cashiercode cashiercode, h.cashierid cashierid, h.cashiersigndate cashiersigndate, h.cmimpflag cmimpflag, h.credate credate, h.credittotal credittotal, h.debittotal debittotal, h.entrycount entrycount, h.entrysummary entrysummary, h.filegroupid filegroupid, h.footnote footnote, h.footnoterid footnoterid, h.internalind internalind, h.invoiceid invoiceid, h.isapprove isapprove, h.iscash iscash, h.isfootnote isfootnote, h.ispost ispost, h.memo memo, h.postdate postdate, h.poster poster, h.postercode postercode, h.posterid posterid, h.preparer preparer, h.preparercode preparercode, h.preparerid preparerid, h.serialnum serialnum, h.shortname shortname, h.title title, h.usestatus usestatus, h.voucherno voucherno, h.voucheroriginid voucheroriginid, h.voucherreference voucherreference, h.vouchertype vouchertype, h.vouchertypeid vouchertypeid, h.vouchertypename vouchertypename, h.commodityid commodityid, l2.accountid toaccountid, l3.accountcode toaccountcode, l3.accountname toaccountname, c1.cashflowcode cashflowcode, c1.cashflowname cashflowname, c2.cashflowcode cashattflowcode, c2.cashflowname cashattflowname from t_gl_cashflow a left join t_gl_voucher h on h.voucherid = a.voucherid left join t_gl_voucherentry l2 on l2.voucherentryid = a.tovoucherdtlid left join t_gl_account l3 on l3.accountid = l2.accountid left join t_gl_cashflowitem c1 on c1.cashflowid = a.cashflowid left join t_gl_cashflowitem c2 on c2.cashflowid = a.cashattflowid;
create view t_gl_voucher_arrange_v as select a.accmonth, a.accountsetid, a.accyear, a.approvedate, a.approveid, a.approver, a.approvercode, a.attachments, a.billno, a.cashflowflag, a.cashier, a.cashiercode, a.cashierid, a.cashiersigndate, a.cmimpflag, a.credate, a.credittotal, a.debittotal, a.entrycount, a.entrysummary, a.filegroupid, a.footnote, a.footnoterid, a.internalind, a.invoiceid, a.isapprove, a.iscash, a.isfootnote, a.ispost, a.memo, a.postdate, a.poster, a.postercode, a.posterid, a.preparer, a.preparercode, a.preparerid, a.serialnum, nvl(t.shortname, a.shortname) shortname, nvl(a.title, '记账凭证') title, a.usestatus, a.voucherid, a.voucherno, a.voucheroriginid, a.voucherreference, a.vouchertype, a.vouchertypeid, nvl(t.vouchertypename, a.vouchertypename) vouchertypename, a.commodityid from t_gl_voucher a left join t_gl_vouchertype t on t.vouchertypeid = a.vouchertypeid and t.accountsetid = a.accountsetid;
create view t_gl_voucher_mgr_v as select a.accmonth, a.accountsetid, a.accyear, a.approvedate, a.approveid, a.approver, a.approvercode, a.attachments, a.billno, a.cashflowflag, a.cashier, a.cashiercode, a.cashierid, a.cashiersigndate, a.cmimpflag, a.credate, a.credittotal, a.debittotal, a.entrycount, a.entrysummary, a.filegroupid, a.footnote, a.footnoterid, a.internalind, a.invoiceid, a.isapprove, a.iscash, a.isfootnote, a.ispost, a.memo, a.postdate, a.poster, a.postercode, a.posterid, a.preparer, a.preparercode, a.preparerid, a.serialnum, nvl(t.shortname, a.shortname) shortname, nvl(a.title, '记账凭证') title, a.usestatus, a.voucherid, a.voucherno, a.voucheroriginid, a.voucherreference, a.vouchertype, a.vouchertypeid, nvl(t.vouchertypename, a.vouchertypename) vouchertypename, e.commodityid, e.explanation, e.debit, e.credit, e.fmid, e.settletypeid, l.accountcode, l.accountname from t_gl_voucher a left join t_gl_voucherentry e on e.voucherid = a.voucherid left join t_gl_account l on l.accountid = e.accountid left join t_gl_vouchertype t on t.vouchertypeid = a.vouchertypeid and t.accountsetid = a.accountsetid;
create view t_gl_voucher_temp_v as select a.accmonth, a.accountsetid, a.accyear, a.approvedate, a.approveid, a.approver, a.approvercode, a.attachments, a.billno, a.cashflowflag, a.cashier, a.cashiercode, a.cashierid, a.cashiersigndate, a.cmimpflag, a.credate, (select sum(e.credit) from t_gl_voucherentry_temp e where e.voucherid = a.voucherid) credittotal, (select sum(e.debit) from t_gl_voucherentry_temp e where e.voucherid = a.voucherid) debittotal, a.entrycount, nvl(a.entrysummary, (select min(e.explanation) from t_gl_voucherentry_temp e where e.voucherid = a.voucherid and nvl(e.commodityid, 0) = (select min(nvl(f.commodityid, 0)) from t_gl_voucherentry_temp f where f.voucherid = a.voucherid))) entrysummary, a.filegroupid, a.footnote, a.footnoterid, a.internalind, a.invoiceid, a.isapprove, a.iscash, a.isfootnote, a.ispost, a.memo, a.postdate, a.poster, a.postercode, a.posterid, a.preparer, a.preparercode, a.preparerid, a.serialnum, nvl(t.shortname, a.shortname) shortname, nvl(a.title, '记账凭证') title, a.usestatus, a.voucherid, a.voucherno, a.voucheroriginid, a.voucherreference, a.vouchertype, a.vouchertypeid, nvl(t.vouchertypename, a.vouchertypename) vouchertypename, a.commodityid from t_gl_voucher_temp a left join t_gl_vouchertype t on t.vouchertypeid = a.vouchertypeid and t.accountsetid = a.accountsetid;
create view t_gl_voucher_v as select a.* from t_gl_voucher a;
create view t_gl_voucher_comuse_v as select a.accmonth, a.accountsetid, a.accyear, a.approvedate, a.approveid, a.approver, a.approvercode, a.attachments, a.billno, a.cashflowflag, a.cashier, a.cashiercode, a.cashierid, a.cashiersigndate, a.cmimpflag, a.credate, (select sum(e.credit) from t_gl_voucherentry_comuse e where e.masterid = a.masterid) credittotal, (select sum(e.debit) from t_gl_voucherentry_comuse e where e.masterid = a.masterid) debittotal, a.entrycount, nvl(a.entrysummary, (select min(e.explanation) from t_gl_voucherentry_comuse e where e.masterid = a.masterid and nvl(e.commodityid, 0) = (select min(nvl(f.commodityid, 0)) from t_gl_voucherentry_comuse f where f.masterid = a.masterid))) entrysummary, a.filegroupid, a.footnote, a.footnoterid, a.internalind, a.invoiceid, a.isapprove, a.iscash, a.isfootnote, a.ispost, a.memo, a.postdate, a.poster, a.postercode, a.posterid, a.preparer, a.preparercode, a.preparerid, a.serialnum, nvl(t.shortname, a.shortname) shortname, nvl(a.title, '记账凭证') title, a.usestatus, a.voucherid, a.voucherno, a.voucheroriginid, a.voucherreference, a.vouchertype, a.vouchertypeid, nvl(t.vouchertypename, a.vouchertypename) vouchertypename, a.commodityid, a.masterid, a.vouchercode, a.vouchername from t_gl_voucher_comuse a left join t_gl_vouchertype t on t.vouchertypeid = a.vouchertypeid and t.accountsetid = a.accountsetid;
create view t_gl_voucherentry_comuse_v as select a.accmonth, nvl(l.accountcode, a.accountcode) accountcode, a.accountid, nvl(l.accountname, a.accountname) accountname, a.accountsetid, a.accyear, a.attcashflowid, a.businessdate, a.businessno, a.cashflowid, a.chargeoffstatus, a.commodityid, a.companycode, a.companyid, a.companyname, a.credit, a.creditqty, a.credituseqty, a.debit, a.debitqty, a.debituseqty, a.deptcode, a.deptid, a.deptname, a.destaccount, a.employeecode, a.employeeid, a.employeename, a.exchangerate, a.explanation, a.ext1id, a.ext2id, a.ext3id, a.ext4id, a.ext5id, a.ext6id, a.extcode1, a.extcode2, a.extcode3, a.extcode4, a.extcode5, a.extcode6, a.extname1, a.extname2, a.extname3, a.extname4, a.extname5, a.extname6, a.fmcredit, a.fmdebit, a.fmid, a.fmmoney, a.goodscode, a.goodsid, a.goodsname, a.handledbyid, a.handlercode, a.handlername, a.iscmimp, a.journalid, a.moneyverififlag, a.projectcode, a.projectid, a.projectname, a.qtyverififlag, a.settleno, a.settletypeid, a.tranflag, a.unitid, a.unitprice, a.unitqty, a.useunitid, a.useunitqty, a.vericurmoney, a.veriorimoney, a.veriqty, a.veriuseqty, a.voucherentryid, a.voucherid, a.moneyverifinum, a.qtyverifinum, a.accunitid, a.itemid, a.masterid from t_gl_voucherentry_comuse a left join t_gl_voucher_comuse h on h.voucherid = a.voucherid left join t_gl_account l on l.accountid = a.accountid;
create view t_gl_voucherentry_temp_v as select a.* from t_gl_voucherentry_temp a left join t_gl_voucher_temp h on h.voucherid = a.voucherid;
create view t_gl_voucherentry_v as select nvl(l1.accountcode, a.accountcode) accountcode, a.accountid, nvl(l1.accountname, a.accountname) accountname, a.accountsetid, a.attcashflowid, a.businessdate, a.businessno, a.cashflowid, a.chargeoffstatus, a.commodityid, a.companycode, a.companyid, a.companyname, a.credit, a.creditqty, a.credituseqty, a.debit, a.debitqty, a.debituseqty, a.deptcode, a.deptid, a.deptname, a.destaccount, a.employeecode, a.employeeid, a.employeename, a.exchangerate, a.explanation, a.ext1id, a.ext2id, a.ext3id, a.ext4id, a.ext5id, a.ext6id, a.extcode1, a.extcode2, a.extcode3, a.extcode4, a.extcode5, a.extcode6, a.extname1, a.extname2, a.extname3, a.extname4, a.extname5, a.extname6, a.fmcredit, a.fmdebit, a.fmid, a.fmmoney, a.goodscode, a.goodsid, a.goodsname, a.handledbyid, a.handlercode, a.handlername, a.iscmimp, a.journalid, a.moneyverififlag, a.projectcode, a.projectid, a.projectname, a.qtyverififlag, a.settleno, a.settletypeid, a.tranflag, a.unitid, a.unitprice, a.unitqty, a.useunitid, a.useunitqty, a.vericurmoney, a.veriorimoney, a.veriqty, a.veriuseqty, a.voucherentryid, a.voucherid, a.moneyverifinum, a.qtyverifinum, a.accunitid, a.itemid, h.accyear accyear, h.accmonth accmonth, l1.accountstage accountstage, l1.accounttypeid accounttypeid, l1.cashflag cashflag, h.credate credate, l1.direction direction, l1.fullname fullname, l1.isleaf isleaf, h.ispost ispost, l1.profitflag profitflag, h.serialnum serialnum, h.usestatus usestatus, h.voucherno voucherno, h.internalind internalind, h.vouchertypeid vouchertypeid, l1.yprofitflag yprofitflag, t.shortname shortname, h.debittotal debittotal, h.credittotal credittotal from t_gl_voucherentry a left join t_gl_voucher h on h.voucherid = a.voucherid left join t_gl_account l1 on l1.accountid = a.accountid left join t_gl_vouchertype t on t.vouchertypeid = h.vouchertypeid and t.accountsetid = h.accountsetid;
create view t_gl_voucherreference_v as select a.* from t_gl_voucherreference a;
create view t_gl_vouchertype_dtl_v as select a.*, l1.accountcode accountcode, l1.accountname accountname from t_gl_vouchertype_dtl a left join t_gl_account l1 on l1.accountid = a.accountid;
create view t_gl_ybudget_v as select a.*, d.companyname deptname, c.companyname companyname, e.employeename employeename, p.projectname projectname, g.goodsname goodsname, x1.extname extname1, x2.extname extname2, x3.extname extname3, x4.extname extname4, x5.extname extname5, x6.extname extname6 from t_gl_ybudget a left join pub_company d on d.companyid = a.deptid left join pub_company c on c.companyid = a.companyid left join pub_employee e on e.employeeid = a.employeeid left join pub_project p on p.projectid = a.projectid left join pub_goods g on g.goodsid = a.goodsid left join t_sys_ext x1 on x1.extid = a.ext1id left join t_sys_ext x2 on x2.extid = a.ext2id left join t_sys_ext x3 on x3.extid = a.ext3id left join t_sys_ext x4 on x4.extid = a.ext4id left join t_sys_ext x5 on x5.extid = a.ext5id left join t_sys_ext x6 on x6.extid = a.ext6id;
create view t_pd_accept_docdtl_v as select a.*, h.busidate busidate, h.accmonth accmonth, h.accyear accyear, h.appdate appdate, h.appmanid appmanid, h.billno billno, h.storeid storeid, h.usestatus usestatus, h.voucherflag voucherflag, h.voucherid voucherid, h.voucherno voucherno, h.billtypes billtypes, l1.goodscode goodscode, l1.goodsname goodsname, l1.goodstype goodstype, l2.unit goodsunit from t_pd_accept_dtl a left join t_pd_accept h on h.acceptid = a.acceptid left join pub_goods l1 on l1.goodsid = a.goodsid left join t_busi_units_dtl l2 on l2.unitid = a.goodsunitid;
create view t_pd_accept_v as select a.*, s1.storename storename, o1.operatorname appmanname from t_pd_accept a left join pub_store s1 on s1.storeid = a.storeid left join t_sys_operator o1 on o1.operatorid = a.appmanid;
create view t_pd_accept_dtl_v as select a.*, l1.batchno batchno, g.goodscode goodscode, g.goodsname goodsname, g.goodstype goodstype, u1.unit goodsunit, u2.unit goodsuseunit, l.lotno lotno, p1.posno posno, h.accmonth accmonth, h.accyear accyear, h.appdate appdate, h.appmanid appmanid, h.billno billno, h.busidate busidate, h.storeid storeid, h.usestatus usestatus, h.voucherflag voucherflag, h.voucherid voucherid, h.voucherno voucherno, h.billtypes billtypes, case when nvl(a.goodsqty,0)=0 then 0 else nvl(a.goodsuseqty,0)*(a.goodsqty-nvl(a.backqty,0))/a.goodsqty end remuseqty, case when nvl(a.goodsqty,0)=0 then 0 else nvl(a.goodsuseqty,0)*(a.goodsqty-nvl(a.backqty,0))/a.goodsqty end tickuseqty from t_pd_accept_dtl a left join t_pd_accept h on h.acceptid = a.acceptid left join t_busi_batch l1 on l1.batchid = a.batchid left join pub_goods g on g.goodsid = a.goodsid left join t_busi_units_dtl u1 on u1.unitid = a.goodsunitid left join t_busi_units_dtl u2 on u2.unitid = a.goodsuseunitid left join t_busi_lot l on l.lotid = a.lotid left join t_busi_pos p1 on p1.posid = a.posid;
create view t_pd_accept_gen_vou_v as select a.*, h.acceptid seqid, h.billtypes billtypes, h.usestatus usestatus, h.accmonth accmonth, h.accyear accyear, h.appdate appdate, h.appmanid appmanid, h.billno billno, h.busidate busidate, h.storeid storeid, h.voucherflag voucherflag, h.voucherid voucherid, h.voucherno voucherno from t_pd_accept_dtl a left join t_pd_accept h on h.acceptid = a.acceptid;
create view t_pd_accsum_rpt_v as select a.*, f.aidcost aidcost, h.busidate busidate, f.depreciatefee depreciatefee, l1.goodscode goodscode, l1.goodsname goodsname, l1.goodstype goodstype, l2.unit goodsunit, f.laborfee laborfee, l3.lotno lotno, f.otherfee otherfee, f.powerfee powerfee, f.producefee producefee, f.total total, f.waterfee waterfee, h.accmonth accmonth, h.accyear accyear, h.appdate appdate, h.appmanid appmanid, h.billno billno, h.storeid storeid, h.usestatus usestatus, h.voucherflag voucherflag, h.voucherid voucherid, h.voucherno voucherno, h.billtypes billtypes from t_pd_accept_dtl a left join t_pd_accept h on h.acceptid = a.acceptid left join pub_goods l1 on l1.goodsid = a.goodsid left join t_busi_units_dtl l2 on l2.unitid = a.goodsunitid left join t_busi_lot l3 on l3.lotid = a.lotid left join (select acceptdtlid, sum(aidcost) aidcost, sum(producefee) producefee, sum(powerfee) powerfee, sum(waterfee) waterfee, sum(otherfee) otherfee, sum(laborfee) laborfee, sum(depreciatefee) depreciatefee, sum(total) total from t_pd_feeshar_dtl where acceptdtlid is not null group by acceptdtlid) f on f.acceptdtlid = a.acceptdtlid;
create view t_pd_feeshar_gen_vou_v as select a.*, h.feesharid seqid, h.accmonth accmonth, h.accyear accyear, h.appmandate appmandate, h.appmanid appmanid, h.billno billno, h.busidate busidate, h.usestatus usestatus, h.voucherflag voucherflag, h.voucherid voucherid, h.voucherno voucherno from t_pd_feeshar_dtl a left join t_pd_feeshar h on h.feesharid = a.feesharid where a.fromdtlid is null;
create view t_pd_feeshar_handle_dtl_v as select a.*, h.accmonth accmonth, h.accyear accyear, h.appmandate appmandate, h.appmanid appmanid, h.billno billno, h.usestatus usestatus, h.voucherflag voucherflag, h.voucherid voucherid, h.voucherno voucherno, h.busidate busidate from t_pd_feeshar_dtl a left join t_pd_feeshar h on h.feesharid = a.feesharid where a.fromdtlid is null;
create view t_pd_feeshar_dtl_v as select a.*, g.goodscode productcode, g.goodsname productname, g.goodstype producttype, t.progoodsauxname progoodsauxname, t.billno taskno from t_pd_feeshar_dtl a left join pub_goods g on g.goodsid = a.productid left join t_pd_task t on t.taskid = a.taskid where a.fromdtlid is null;
create view t_pd_pick_dtl_v as select a.*, u4.converrate converrate, h.accmonth accmonth, h.accyear accyear, h.appdate appdate, h.appmanid appmanid, h.billno billno, h.billtypes billtypes, h.busidate busidate, h.credate credate, h.goodsauxcode goodsauxcode, h.goodsauxname goodsauxname, h.goodsid goodsid, h.goodsqty goodsqty, h.goodsunitid goodsunitid, h.goodsuseqty goodsuseqty, h.goodsuseunitid goodsuseunitid, h.inputmanid inputmanid, h.taskid taskid, h.taskno taskno, h.usestatus usestatus, h.voucherflag voucherflag, h.voucherid voucherid, h.voucherno voucherno, case when nvl(a.matqty,0)=0 then 0 else nvl(a.matuseqty,0)*(a.matqty-nvl(a.backqty,0))/a.matqty end remuseqty, case when nvl(a.matqty,0)=0 then 0 else nvl(a.matuseqty,0)*(a.matqty-nvl(a.backqty,0))/a.matqty end tickuseqty, l2.goodscode goodscode, l2.goodsname goodsname, l2.goodstype goodstype, l3.goodscode materialcode, l3.goodsname materialname, l3.goodstype materialtype, l1.unit goodsunit, u2.unit goodsuseunit, u3.unit matunit, u4.unit matuseunit, s.storename storename, b.batchno batchno, l.lotno lotno, l.invaliddate invaliddate, p1.posno posno from t_pd_pick_dtl a left join t_pd_pick h on h.pickid = a.pickid left join t_busi_units_dtl l1 on l1.unitid = h.goodsunitid left join pub_goods l2 on l2.goodsid = h.goodsid left join pub_goods l3 on l3.goodsid = a.materialid left join t_busi_units_dtl u2 on u2.unitid = h.goodsuseunitid left join t_busi_units_dtl u3 on u3.unitid = a.matunitid left join t_busi_units_dtl u4 on u4.unitid = a.matuseunitid left join pub_store s on s.storeid = a.storeid left join t_busi_batch b on b.batchid = a.batchid left join t_busi_lot l on l.lotid = a.lotid left join t_busi_pos p1 on p1.posid = a.posid;
create view t_pd_pick_gen_vou_v as select a.*, h.pickid seqid, h.accmonth accmonth, h.accyear accyear, h.appdate appdate, h.appmanid appmanid, h.billno billno, h.billtypes billtypes, h.busidate busidate, h.credate credate, h.goodsauxcode goodsauxcode, h.goodsauxname goodsauxname, h.goodsid goodsid, h.goodsqty goodsqty, h.goodsunitid goodsunitid, h.goodsuseqty goodsuseqty, h.goodsuseunitid goodsuseunitid, h.inputmanid inputmanid, h.taskid taskid, h.taskno taskno, h.usestatus usestatus, h.voucherflag voucherflag, h.voucherid voucherid, h.voucherno voucherno from t_pd_pick_dtl a left join t_pd_pick h on h.pickid = a.pickid;
create view t_pd_pick_v as select a.*, (select min(g.goodscode) from t_pd_pick_dtl d left join pub_goods g on g.goodsid = d.materialid where d.pickid = a.pickid) materialcode, p.goodscode goodscode, p.goodsname goodsname, p.goodstype goodstype, u1.unit goodsunit, u2.unit goodsuseunit from t_pd_pick a left join pub_goods p on p.goodsid = a.goodsid left join t_busi_units_dtl u1 on u1.unitid = a.goodsunitid left join t_busi_units_dtl u2 on u2.unitid = a.goodsuseunitid;
create view t_pd_task_v as select a.*, g.goodscode productcode, g.goodsname productname, g.goodstype producttype, u1.unit goodsunit, u2.unit goodsuseunit, o1.operatorname inputmanname, o2.operatorname appmanname, case when nvl(a.goodsqty,0)=0 then 0 else nvl(a.goodsuseqty,0)*(a.goodsqty-nvl(a.finishqty,0))/a.goodsqty end remuseqty, case when nvl(a.goodsqty,0)=0 then 0 else nvl(a.goodsuseqty,0)*(a.goodsqty-nvl(a.finishqty,0))/a.goodsqty end tickuseqty from t_pd_task a left join pub_goods g on g.goodsid = a.productid left join t_busi_units_dtl u1 on u1.unitid = a.goodsunitid left join t_busi_units_dtl u2 on u2.unitid = a.goodsuseunitid left join t_sys_operator o1 on o1.operatorid = a.inputmanid left join t_sys_operator o2 on o2.operatorid = a.appmanid;
create view t_pd_task_dtl_v as select a.*, l4.converrate converrate, l2.goodsname materialname, h.appdate appdate, h.appmanid appmanid, h.finishqty finishqty, h.finishuseqty finishuseqty, h.goodsqty goodsqty, h.goodsuseunitid goodsuseunitid, h.productid productid, h.realfindate realfindate, h.usestatus usestatus, h.goodsuseqty goodsuseqty, h.progoodsauxname progoodsauxname, h.progoodsauxcode progoodsauxcode, h.goodsunitid goodsunitid, g.goodscode productcode, g.goodsname productname, g.goodstype producttype, u1.unit goodsunit, l1.unit goodsuseunit, l2.goodscode materialcode, l2.goodstype materialtype, l3.unit matunit, l4.unit matuseunit, l5.storecode storecode, l5.storename storename, h.busidate busidate, h.billno billno, case when nvl(a.realqty,0)=0 then 0 else nvl(a.realuseqty,0)*(a.realqty-nvl(a.pickqty,0))/a.realqty end remuseqty, case when nvl(a.realqty,0)=0 then 0 else nvl(a.realuseqty,0)*(a.realqty-nvl(a.pickqty,0))/a.realqty end tickuseqty, a.useprice*a.pickqty totalmoney from t_pd_task_dtl a left join t_pd_task h on h.taskid = a.taskid left join pub_goods g on g.goodsid = h.productid left join t_busi_units_dtl u1 on u1.unitid = h.goodsunitid left join t_busi_units_dtl l1 on l1.unitid = h.goodsuseunitid left join pub_goods l2 on l2.goodsid = a.materialid left join t_busi_units_dtl l3 on l3.unitid = a.matunitid left join t_busi_units_dtl l4 on l4.unitid = a.matuseunitid left join pub_store l5 on l5.storeid = a.storeid;
create view t_pd_wip_v as select a.*, g.goodscode goodscode, g.goodsname goodsname, g.goodstype goodstype, u.unit goodsunit, t.pdlotno pdlotno from t_pd_wip a left join pub_goods g on g.goodsid = a.goodsid left join t_busi_units_dtl u on u.unitid = g.unitid left join t_pd_task t on t.taskid = a.taskid;
create view t_sa_con_dtl_v as select a.*, uy.converrate converrate, h.appdate appdate, h.appmanid appmanid, h.curtotal curtotal, h.exchange exchange, h.total total, h.usestatus usestatus, h.customid customid, h.salerid salerid, h.deptid deptid, h.fmid fmid, h.billno billno, h.busidate busidate, h.credate credate, h.inputmanid inputmanid, gx.goodscode goodscode, gx.goodsname goodsname, gx.goodstype goodstype, ux.unit goodsunit, uy.unit goodsuseunit, case when nvl(a.goodsqty,0)=0 then 0 else nvl(a.goodsuseqty,0)*(a.goodsqty-nvl(a.prodqty,0))/a.goodsqty end remproduseqty, case when nvl(a.goodsqty,0)=0 then 0 else nvl(a.goodsuseqty,0)*(a.goodsqty-nvl(a.prodqty,0))/a.goodsqty end tickproduseqty, case when nvl(a.goodsqty,0)=0 then 0 else nvl(a.goodsuseqty,0)*(a.goodsqty-nvl(a.orders,0))/a.goodsqty end remuseqty, p2.companyname deptname, p3.employeename salername from t_sa_con_dtl a left join t_sa_con h on h.conid = a.conid left join pub_goods gx on gx.goodsid = a.goodsid left join t_busi_units_dtl ux on ux.unitid = a.goodsunitid left join t_busi_units_dtl uy on uy.unitid = a.goodsuseunitid left join pub_company p2 on p2.companyid = h.deptid left join pub_employee p3 on p3.employeeid = h.salerid;
create view t_sa_con_per_doc_rpt_v as select a.*, l1.customcode customcode, h.customid customid, l1.customname customname, h.deptid deptid, l2.companyname deptname, h.exchange exchange, h.fmid fmid, l3.goodscode goodscode, l3.goodsname goodsname, l3.goodstype goodstype, l4.unit goodsunit, l5.unit goodsuseunit, nvl(a.goodsqty,0)-nvl(a.invoiceqty,0) reminvoiceqty, nvl(a.goodsqty,0)-nvl(a.orders,0) remorders, nvl(a.goodsqty,0)-nvl(a.storageqty,0) remstorageqty, case when nvl(a.goodsqty,0)=0 then 0 else nvl(a.goodsuseqty,0)*(a.goodsqty-nvl(a.invoiceqty,0))/a.goodsqty end remuseinvoiceqty, case when nvl(a.goodsqty,0)=0 then 0 else nvl(a.goodsuseqty,0)*(a.goodsqty-nvl(a.orders,0))/a.goodsqty end remuseorders, case when nvl(a.goodsqty,0)=0 then 0 else nvl(a.goodsuseqty,0)*(a.goodsqty-nvl(a.storageqty,0))/a.goodsqty end remusestorageqty, h.salerid salerid, l6.employeename salername, case when nvl(a.goodsqty,0)=0 then 0 else nvl(a.goodsuseqty,0)*nvl(a.invoiceqty,0)/a.goodsqty end useinvoiceqty, case when nvl(a.goodsqty,0)=0 then 0 else nvl(a.goodsuseqty,0)*nvl(a.orders,0)/a.goodsqty end useorders, case when nvl(a.goodsqty,0)=0 then 0 else nvl(a.goodsuseqty,0)*nvl(a.storageqty,0)/a.goodsqty end usestorageqty, h.appdate appdate, h.appmanid appmanid, h.curtotal curtotal, h.total total, h.usestatus usestatus, h.billno billno, h.busidate busidate, h.credate credate, h.inputmanid inputmanid, h.arrivaldate arrivaldate, cast(to_char(h.arrivaldate,'J') as integer) - cast(to_char(sysdate,'J') as integer) remdate from t_sa_con_dtl a left join t_sa_con h on h.conid = a.conid left join pub_customer l1 on l1.customid = h.customid left join pub_company l2 on l2.companyid = h.deptid left join pub_goods l3 on l3.goodsid = a.goodsid left join t_busi_units_dtl l4 on l4.unitid = a.goodsunitid left join t_busi_units_dtl l5 on l5.unitid = a.goodsuseunitid left join pub_employee l6 on l6.employeeid = h.salerid;
create view t_sa_con_v as select a.*, o1.operatorname inputmanname, o2.operatorname appmanname, p1.customname customname, p2.companyname deptname, p3.employeename salername from t_sa_con a left join t_sys_operator o1 on o1.operatorid = a.inputmanid left join t_sys_operator o2 on o2.operatorid = a.appmanid left join pub_customer p1 on p1.customid = a.customid left join pub_company p2 on p2.companyid = a.deptid left join pub_employee p3 on p3.employeeid = a.salerid;
create view t_sa_ent_sell_dtl_v as select a.*, h.accmonth accmonth, h.accyear accyear, h.appdate appdate, h.appmanid appmanid, h.billno billno, h.billtypes billtypes, h.busidate busidate, h.credate credate, h.curtotal curtotal, h.customid customid, h.customname customname, h.deptid deptid, h.deptname deptname, h.exchange exchange, h.fmid fmid, h.initflag initflag, h.nosellflag nosellflag, h.recmode recmode, h.salerid salerid, h.salername salername, h.settledate settledate, h.settlemode settlemode, h.total total, h.usestatus usestatus, h.voucherflag voucherflag, h.voucherid voucherid, h.voucherno voucherno, case when nvl(a.goodsqty,0)=0 then 0 else nvl(a.goodsuseqty,0)*(a.goodsqty-nvl(a.ordersqty,0)-nvl(a.backqty,0))/a.goodsqty end remuseqty, gx.goodscode goodscode, gx.goodsname goodsname, gx.goodstype goodstype, ux.unit goodsunit, uy.unit goodsuseunit, sx.storename storename, uy.converrate converrate, b.batchno batchno, l.lotno lotno, p1.posno posno from t_sa_sell_dtl a left join t_sa_sell h on h.sellid = a.sellid left join pub_goods gx on gx.goodsid = a.goodsid left join t_busi_units_dtl ux on ux.unitid = a.goodsunitid left join t_busi_units_dtl uy on uy.unitid = a.goodsuseunitid left join pub_store sx on sx.storeid = a.storeid left join t_busi_batch b on b.batchid = a.batchid left join t_busi_lot l on l.lotid = a.lotid left join t_busi_pos p1 on p1.posid = a.posid;
create view t_sa_entinvoice_gen_vou_v as select a.*, h.invoiceid seqid, h.accmonth accmonth, h.accyear accyear, h.appdate appdate, h.appmanid appmanid, h.autogen autogen, h.billno billno, h.billtypes billtypes, h.busidate busidate, h.comebusid comebusid, h.credate credate, h.curtotal curtotal, h.customid customid, h.customname customname, h.deptid deptid, h.deptname deptname, h.exchange exchange, h.fmid fmid, h.initflag initflag, h.inputmanid inputmanid, h.invoiceno invoiceno, h.invoicetype invoicetype, h.recmode recmode, h.salerid salerid, h.salername salername, h.settledate settledate, h.settlemode settlemode, h.summary summary, h.total total, h.usestatus usestatus, h.voucherflag voucherflag, h.voucherid voucherid, h.voucherno voucherno from t_sa_invoice_dtl a left join t_sa_invoice h on h.invoiceid = a.invoiceid;
create view t_sa_entsell_gen_vou_v as select a.*, h.sellid seqid, h.accmonth accmonth, h.accyear accyear, h.appdate appdate, h.appmanid appmanid, h.billno billno, h.billtypes billtypes, h.busidate busidate, h.credate credate, h.curtotal curtotal, h.customid customid, h.customname customname, h.deptid deptid, h.deptname deptname, h.exchange exchange, h.fmid fmid, h.initflag initflag, h.nosellflag nosellflag, h.recmode recmode, h.salerid salerid, h.salername salername, h.settledate settledate, h.settlemode settlemode, h.total total, h.usestatus usestatus, h.voucherflag voucherflag, h.voucherid voucherid, h.voucherno voucherno from t_sa_sell_dtl a left join t_sa_sell h on h.sellid = a.sellid;
create view t_sa_inv_rpt_v as select a.*, cast(null as NUMBER) areaid, cast(null as VARCHAR2(200)) areaname, cast(null as NUMBER) customclassid, cast(null as VARCHAR2(200)) customclassname, l1.customcode customcode, h.customid customid, h.customname customname, cast(null as NUMBER) goodsclassid, cast(null as VARCHAR2(200)) goodsclassname, l2.goodscode goodscode, l2.goodsname goodsname, l2.goodstype goodstype, h.initflag initflag, h.summary summary, h.accmonth accmonth, h.accyear accyear, h.appdate appdate, h.appmanid appmanid, h.autogen autogen, h.billno billno, h.billtypes billtypes, h.busidate busidate, h.comebusid comebusid, h.credate credate, h.curtotal curtotal, h.deptid deptid, h.deptname deptname, h.exchange exchange, h.fmid fmid, h.inputmanid inputmanid, h.invoiceno invoiceno, h.invoicetype invoicetype, h.recmode recmode, h.salerid salerid, h.salername salername, h.settledate settledate, h.settlemode settlemode, h.total total, h.usestatus usestatus, h.voucherflag voucherflag, h.voucherid voucherid, h.voucherno voucherno, ux.unit goodsunit, uy.unit goodsuseunit, nvl(a.money,0)-nvl(a.ordersmoney,0) remmoney, nvl(a.curmoney,0)-nvl(a.curordersmoney,0) curremmoney from t_sa_invoice_dtl a left join t_sa_invoice h on h.invoiceid = a.invoiceid left join pub_customer l1 on l1.customid = h.customid left join pub_goods l2 on l2.goodsid = a.goodsid left join t_busi_units_dtl ux on ux.unitid = a.goodsunitid left join t_busi_units_dtl uy on uy.unitid = a.goodsuseunitid;
create view t_sa_invoice_dtl_v as select a.*, h.accmonth accmonth, h.accyear accyear, h.appdate appdate, h.appmanid appmanid, h.autogen autogen, h.billno billno, h.billtypes billtypes, h.busidate busidate, h.comebusid comebusid, h.credate credate, h.curtotal curtotal, h.customid customid, h.customname customname, h.deptid deptid, h.deptname deptname, h.exchange exchange, h.fmid fmid, h.initflag initflag, h.inputmanid inputmanid, h.invoiceno invoiceno, h.invoicetype invoicetype, h.recmode recmode, h.salerid salerid, h.salername salername, h.settledate settledate, h.settlemode settlemode, h.summary summary, h.total total, h.usestatus usestatus, h.voucherflag voucherflag, h.voucherid voucherid, h.voucherno voucherno, gx.goodscode goodscode, gx.goodsname goodsname, gx.goodstype goodstype, ux.unit goodsunit, uy.unit goodsuseunit, sx.storename storename from t_sa_invoice_dtl a left join t_sa_invoice h on h.invoiceid = a.invoiceid left join pub_goods gx on gx.goodsid = a.goodsid left join t_busi_units_dtl ux on ux.unitid = a.goodsunitid left join t_busi_units_dtl uy on uy.unitid = a.goodsuseunitid left join pub_store sx on sx.storeid = a.storeid;
create view t_sa_invoice_gen_vou_v as select a.*, h.invoiceid seqid, h.accmonth accmonth, h.accyear accyear, h.appdate appdate, h.appmanid appmanid, h.autogen autogen, h.billno billno, h.billtypes billtypes, h.busidate busidate, h.comebusid comebusid, h.credate credate, h.curtotal curtotal, h.customid customid, h.customname customname, h.deptid deptid, h.deptname deptname, h.exchange exchange, h.fmid fmid, h.initflag initflag, h.inputmanid inputmanid, h.invoiceno invoiceno, h.invoicetype invoicetype, h.recmode recmode, h.salerid salerid, h.salername salername, h.settledate settledate, h.settlemode settlemode, h.summary summary, h.total total, h.usestatus usestatus, h.voucherflag voucherflag, h.voucherid voucherid, h.voucherno voucherno from t_sa_invoice_dtl a left join t_sa_invoice h on h.invoiceid = a.invoiceid;
create view t_sa_invoice_v as select a.*, o1.operatorname inputmanname, o2.operatorname appmanname, nvl(a.total,0)-nvl((select sum(d.ordersmoney) from t_sa_invoice_dtl d where d.invoiceid = a.invoiceid),0) remmoney, a.total money, a.curtotal curmoney, (select sum(d.ordersmoney) from t_sa_invoice_dtl d where d.invoiceid = a.invoiceid) ordersmoney, (select sum(d.curordersmoney) from t_sa_invoice_dtl d where d.invoiceid = a.invoiceid) curordersmoney, l1.fmname fmname, l2.customcode customcode from t_sa_invoice a left join t_sys_operator o1 on o1.operatorid = a.inputmanid left join t_sys_operator o2 on o2.operatorid = a.appmanid left join pub_formoney l1 on l1.fmid = a.fmid left join pub_customer l2 on l2.customid = a.customid;
create view t_sa_invoicedtl_rec_v as select a.*, nvl(a.money,0)-nvl(a.ordersmoney,0) remmoney, h.accmonth accmonth, h.accyear accyear, h.billno billno, h.invoiceno invoiceno, h.busidate busidate, h.usestatus usestatus, h.customid customid, h.customname customname, h.fmid fmid, h.salerid salerid, h.salername salername, h.deptid deptid, h.deptname deptname, l1.goodscode goodscode, l1.goodsname goodsname, l1.goodstype goodstype, l2.unit goodsunit, l3.unit goodsuseunit from t_sa_invoice_dtl a left join t_sa_invoice h on h.invoiceid = a.invoiceid left join pub_goods l1 on l1.goodsid = a.goodsid left join t_busi_units_dtl l2 on l2.unitid = a.goodsunitid left join t_busi_units_dtl l3 on l3.unitid = a.goodsuseunitid;
create view t_sa_list_dtl_v as select a.*, l1.goodscode goodscode, l1.goodsname goodsname, l1.goodstype goodstype, l2.unit goodsunit, l3.unit goodsuseunit from t_sa_list_dtl a left join pub_goods l1 on l1.goodsid = a.goodsid left join t_busi_units_dtl l2 on l2.unitid = a.goodsunitid left join t_busi_units_dtl l3 on l3.unitid = a.goodsuseunitid;
create view t_sa_list_v as select a.*, l1.customcode customcode from t_sa_list a left join pub_customer l1 on l1.customid = a.customid;
create view t_sa_plan_dtl_v as select a.*, h.accmonth accmonth, h.accyear accyear, h.appdate appdate, h.appmanid appmanid, h.billno billno, h.busidate busidate, h.credate credate, h.inputmanid inputmanid, h.usestatus usestatus, l1.goodscode goodscode, l1.goodsname goodsname, l1.goodstype goodstype, l2.unit goodsunit, l3.unit goodsuseunit, case when nvl(a.goodsqty,0)=0 then 0 else nvl(a.goodsuseqty,0)*nvl(a.orderqty,0)/a.goodsqty end useorderqty, nvl(a.goodsqty,0)-nvl(a.orderqty,0) remqty, case when nvl(a.goodsqty,0)=0 then 0 else nvl(a.goodsuseqty,0)*(a.goodsqty-nvl(a.orderqty,0))/a.goodsqty end remuseqty, case when nvl(a.goodsqty,0)=0 then 0 else nvl(a.goodsuseqty,0)*(a.goodsqty-nvl(a.orderqty,0))/a.goodsqty end avauseqty, nvl(a.goodsqty,0)-nvl(a.orderqty,0) tickqty from t_sa_plan_dtl a left join t_sa_plan h on h.planid = a.planid left join pub_goods l1 on l1.goodsid = a.goodsid left join t_busi_units_dtl l2 on l2.unitid = a.goodsunitid left join t_busi_units_dtl l3 on l3.unitid = a.goodsuseunitid;
create view t_sa_plan_v as select a.*, o1.operatorname inputmanname, o2.operatorname appmanname from t_sa_plan a left join t_sys_operator o1 on o1.operatorid = a.inputmanid left join t_sys_operator o2 on o2.operatorid = a.appmanid;
create view t_sa_price_rpt_v as select a.* from t_sa_inv_rpt_v a;
create view t_sa_price_v as select a.*, c.customcode companycode, c.customname companyname, g.goodscode goodscode, g.goodsname goodsname, g.unitid goodsunitid, u.unit goodsunit, uu.unit goodsuseunit from t_sa_price a left join pub_customer c on c.customid = a.customid left join pub_goods g on g.goodsid = a.goodsid left join t_busi_units_dtl u on u.unitid = g.unitid left join t_busi_units_dtl uu on uu.unitid = a.goodsuseunitid;
create view t_sa_sell_dtl_v as select a.*, h.accmonth accmonth, h.accyear accyear, h.appdate appdate, h.appmanid appmanid, h.billno billno, h.billtypes billtypes, h.busidate busidate, h.credate credate, h.curtotal curtotal, h.customid customid, h.customname customname, h.deptid deptid, h.deptname deptname, h.exchange exchange, h.fmid fmid, h.initflag initflag, h.nosellflag nosellflag, h.recmode recmode, h.salerid salerid, h.salername salername, h.settledate settledate, h.settlemode settlemode, h.total total, h.usestatus usestatus, h.voucherflag voucherflag, h.voucherid voucherid, h.voucherno voucherno, case when nvl(a.goodsqty,0)=0 then 0 else abs(nvl(a.goodsuseqty,0))*(a.goodsqty-nvl(a.ordersqty,0))/a.goodsqty end remuseqty, gx.goodscode goodscode, gx.goodsname goodsname, gx.goodstype goodstype, ux.unit goodsunit, uy.unit goodsuseunit, sx.storename storename, uy.converrate converrate, b.batchno batchno, l.lotno lotno, p1.posno posno from t_sa_sell_dtl a left join t_sa_sell h on h.sellid = a.sellid left join pub_goods gx on gx.goodsid = a.goodsid left join t_busi_units_dtl ux on ux.unitid = a.goodsunitid left join t_busi_units_dtl uy on uy.unitid = a.goodsuseunitid left join pub_store sx on sx.storeid = a.storeid left join t_busi_batch b on b.batchid = a.batchid left join t_busi_lot l on l.lotid = a.lotid left join t_busi_pos p1 on p1.posid = a.posid;
create view t_sa_sell_back_v as select a.*, h.accmonth accmonth, h.accyear accyear, h.appdate appdate, h.appmanid appmanid, h.billno billno, h.billtypes billtypes, h.busidate busidate, h.credate credate, h.curtotal curtotal, h.customid customid, h.customname customname, h.deptid deptid, h.deptname deptname, h.exchange exchange, h.fmid fmid, h.initflag initflag, h.nosellflag nosellflag, h.recmode recmode, h.salerid salerid, h.salername salername, h.settledate settledate, h.settlemode settlemode, h.total total, h.usestatus usestatus, h.voucherflag voucherflag, h.voucherid voucherid, h.voucherno voucherno, case when nvl(a.goodsqty,0)=0 then 0 else nvl(a.goodsuseqty,0)*(a.goodsqty-nvl(a.backqty,0))/a.goodsqty end remuseqty, gx.goodscode goodscode, gx.goodsname goodsname, gx.goodstype goodstype, ux.unit goodsunit, uy.unit goodsuseunit, sx.storename storename, uy.converrate converrate, b.batchno batchno, l.lotno lotno, p1.posno posno from t_sa_sell_dtl a left join t_sa_sell h on h.sellid = a.sellid left join pub_goods gx on gx.goodsid = a.goodsid left join t_busi_units_dtl ux on ux.unitid = a.goodsunitid left join t_busi_units_dtl uy on uy.unitid = a.goodsuseunitid left join pub_store sx on sx.storeid = a.storeid left join t_busi_batch b on b.batchid = a.batchid left join t_busi_lot l on l.lotid = a.lotid left join t_busi_pos p1 on p1.posid = a.posid;
create view t_sa_sell_gen_vou_v as select a.*, h.sellid seqid, h.accmonth accmonth, h.accyear accyear, h.appdate appdate, h.appmanid appmanid, h.billno billno, h.billtypes billtypes, h.busidate busidate, h.credate credate, h.curtotal curtotal, h.customid customid, h.customname customname, h.deptid deptid, h.deptname deptname, h.exchange exchange, h.fmid fmid, h.initflag initflag, h.nosellflag nosellflag, h.recmode recmode, h.salerid salerid, h.salername salername, h.settledate settledate, h.settlemode settlemode, h.total total, h.usestatus usestatus, h.voucherflag voucherflag, h.voucherid voucherid, h.voucherno voucherno from t_sa_sell_dtl a left join t_sa_sell h on h.sellid = a.sellid;
create view t_sa_sell_rpt_v as select a.*, case when nvl(a.goodsqty,0)=0 then 0 else nvl(a.goodsuseqty,0)*nvl(a.storageqty,0)/a.goodsqty end usestorageqty, case when nvl(a.goodsqty,0)=0 then 0 else nvl(a.goodsuseqty,0)*nvl(a.backqty,0)/a.goodsqty end usebackqty, case when nvl(a.goodsqty,0)=0 then 0 else nvl(a.goodsuseqty,0)*nvl(a.ordersqty,0)/a.goodsqty end useordersqty, h.accmonth accmonth, h.accyear accyear, h.appdate appdate, h.appmanid appmanid, h.billno billno, h.billtypes billtypes, h.busidate busidate, h.credate credate, h.curtotal curtotal, h.customid customid, h.customname customname, h.deptid deptid, h.deptname deptname, h.exchange exchange, h.fmid fmid, h.initflag initflag, h.nosellflag nosellflag, h.recmode recmode, h.salerid salerid, h.salername salername, h.settledate settledate, h.settlemode settlemode, h.total total, h.usestatus usestatus, h.voucherflag voucherflag, h.voucherid voucherid, h.voucherno voucherno, gx.goodscode goodscode, gx.goodsname goodsname, gx.goodstype goodstype, ux.unit goodsunit, uy.unit goodsuseunit from t_sa_sell_dtl a left join t_sa_sell h on h.sellid = a.sellid left join pub_goods gx on gx.goodsid = a.goodsid left join t_busi_units_dtl ux on ux.unitid = a.goodsunitid left join t_busi_units_dtl uy on uy.unitid = a.goodsuseunitid;
create view t_sk_adjust_v as select a.*, l1.goodscode goodscode, l1.goodsname goodsname, s1.storename storename, o2.operatorname inputmanname, o3.operatorname appmanname from t_sk_adjust a left join pub_goods l1 on l1.goodsid = a.goodsid left join pub_store s1 on s1.storeid = a.storeid left join t_sys_operator o2 on o2.operatorid = a.inputmanid left join t_sys_operator o3 on o3.operatorid = a.appmanid;
create view t_sk_busi_in_v as select b.accountsetid accountsetid, b.storeid storeid, b.goodsid goodsid, b.keepaccyear accyear, b.keepaccmonth accmonth, b.batchid batchid, b.goodsqty goodsqty, b.costmoney costmoney, 1 sktype, b.purchasedtlid dtlseqid, b.purchasedtlid seqid from t_su_purchase_dtl b where b.recflag = 1 union all select b.accountsetid, a.storeid, b.goodsid, b.keepaccyear, b.keepaccmonth, b.batchid, b.goodsqty, b.money, 2, b.indtlid, b.indtlid from t_st_in_dtl b join t_st_in a on a.inid = b.inid where b.recflag = 1 union all select b.accountsetid, a.storeid, b.goodsid, b.keepaccyear, b.keepaccmonth, b.batchid, b.goodsqty, b.money, 3, b.ofdtlid, b.ofdtlid from t_st_of_dtl b join t_st_of a on a.ofid = b.ofid where b.recflag = 1 union all select b.accountsetid, a.tostoreid, b.goodsid, b.keepinaccyear, b.keepinaccmonth, b.batchid, b.goodsqty, b.tomoney, 4, b.tracdtlid, b.tracdtlid from t_st_trac_dtl b join t_st_trac a on a.tracid = b.tracid where b.recinflag = 1 union all select b.accountsetid, b.storeid, b.goodsid, b.accyear, b.accmonth, b.batchid, 0, case when b.billtypes = 2 then -b.adjustmoney else b.adjustmoney end, case when b.billtypes = 2 then 6 else 5 end, b.adjustid, b.adjustid from t_sk_adjust b union all select a.accountsetid, a.storeid, a.goodsid, a.dockeepaccyear, a.dockeepaccmonth, a.docbatchid, a.goodsqty, a.money, 7, a.assemblyid, a.assemblyid from t_st_assembly a where a.billtypes = 1 and a.docrecflag = 1 union all select b.accountsetid, b.matstoreid, b.goodsid, b.dtlkeepaccyear, b.dtlkeepaccmonth, b.batchid, b.matqty, b.dtlmoney, 8, b.assemblydtlid, b.assemblydtlid from t_st_assembly_dtl b join t_st_assembly a on a.assemblyid = b.assemblyid where a.billtypes = 2 and b.dtlrecflag = 1 union all select b.accountsetid, a.storeid, b.goodsid, b.keepaccyear, b.keepaccmonth, b.batchid, b.goodsqty, b.costmoney, 9, b.acceptdtlid, b.acceptdtlid from t_pd_accept_dtl b join t_pd_accept a on a.acceptid = b.acceptid where b.recflag = 1;
create view t_sk_busi_out_v as select h.accountsetid accountsetid, h.inoutid inoutid, l1.accmode accmode, h.comefrom comefrom, h.goodsid goodsid, l1.goodsname goodsname, h.keepaccmonth keepaccmonth, h.keepaccyear keepaccyear, h.oriqty oriqty, h.sourceid sourceid, h.storeid storeid from t_st_io_doc h left join pub_goods l1 on l1.goodsid = h.goodsid where h.inoutflag = 2 and h.usestatus = 1 and h.comefrom <> 25;
create view t_sk_def_cost_v as select a.*, l1.goodscode goodscode, l1.goodsname goodsname from t_sk_def_cost a left join pub_goods l1 on l1.goodsid = a.goodsid;
create view t_sk_inadjust_gen_vou_v as select a.*, a.adjustid seqid from t_sk_adjust a where a.billtypes = 1;
create view t_sk_outadjust_gen_vou_v as select a.*, a.adjustid seqid from t_sk_adjust a where a.billtypes = 2;
create view t_sk_rem_init_v as select a.*, g.goodscode goodscode, g.goodsname goodsname, g.goodstype goodstype, u1.unit goodsunitname, s1.storename storename, b.batchno batchno, case when a.beginqty <> 0 then a.beginmoney / a.beginqty end price from t_sk_rem_init a left join pub_goods g on g.goodsid = a.goodsid left join t_busi_units_dtl u1 on u1.unitid = a.goodsunitid left join pub_store s1 on s1.storeid = a.storeid left join t_busi_batch b on b.batchid = a.batchid;
create view t_sk_rem_v as select a.accmonth, a.accountsetid, a.accyear, a.batchid, a.beginmoney, a.beginqty, a.creditmoney, a.creditqty, a.debitmoney, a.debitqty, a.endmoney, a.endqty, a.goodsauxcode, a.goodsauxname, a.goodsid, a.goodsunitid, case when a.endqty <> 0 then a.endmoney / a.endqty end price, a.remid, a.storeid, a.costmoney, a.goodsqty, l1.goodsname goodsname, l2.storename storename from t_sk_rem a left join pub_goods l1 on l1.goodsid = a.goodsid left join pub_store l2 on l2.storeid = a.storeid;
create view t_sk_selcostsum_rpt_v as select a.*, a.keepdate accdate, l1.goodscode goodscode, l1.goodsname goodsname, l1.goodstype goodstype, h.accmonth accmonth, h.accyear accyear, h.appdate appdate, h.appmanid appmanid, h.billno billno, h.billtypes billtypes, h.busidate busidate, h.credate credate, h.curtotal curtotal, h.customid customid, h.customname customname, h.deptid deptid, h.deptname deptname, h.exchange exchange, h.fmid fmid, h.initflag initflag, h.nosellflag nosellflag, h.recmode recmode, h.salerid salerid, h.salername salername, h.settledate settledate, h.settlemode settlemode, h.total total, h.usestatus usestatus, h.voucherflag voucherflag, h.voucherid voucherid, h.voucherno voucherno from t_sa_sell_dtl a left join t_sa_sell h on h.sellid = a.sellid left join pub_goods l1 on l1.goodsid = a.goodsid;
create view t_sk_sucost_doc_rpt_v as select a.*, a.keepdate accdate, l1.goodscode goodscode, l1.goodsname goodsname, l1.goodstype goodstype, h.accmonth accmonth, h.accyear accyear, h.appdate appdate, h.appmanid appmanid, h.billno billno, h.billtypes billtypes, h.busidate busidate, h.buyerid buyerid, h.buyername buyername, h.credate credate, h.curtotal curtotal, h.deptid deptid, h.deptname deptname, h.exchange exchange, h.fmid fmid, h.initflag initflag, h.inputmanid inputmanid, h.invoicetype invoicetype, h.recmode recmode, h.settledate settledate, h.settlemode settlemode, h.supplyid supplyid, h.supplyname supplyname, h.total total, h.usestatus usestatus, h.voucherflag voucherflag, h.voucherid voucherid, h.voucherno voucherno, l2.supplycode supplycode from t_su_purchase_dtl a left join t_su_purchase h on h.purchaseid = a.purchaseid left join pub_goods l1 on l1.goodsid = a.goodsid left join pub_supplyer l2 on l2.supplyid = h.supplyid;
create view t_ss_advpay_gen_vou_v as select a.*, a.supayid seqid from t_acc_supay a where a.billtypes = 2;
create view t_ss_advpaysum_rpt_v as select a.*, nvl(a.curtotal,0)-nvl(a.curdtlmoney,0) curremmoney, nvl(a.total,0)-nvl(a.dtlmoney,0) remmoney, l1.supplycode supplycode from t_acc_supay a left join pub_supplyer l1 on l1.supplyid = a.supplyid;
create view t_ss_advrec_gen_vou_v as select a.*, a.sarecid seqid from t_acc_sarec a where a.billtypes = 2;
create view t_ss_advrecdtl_rpt_v as select a.*, nvl(a.curtotal,0)-nvl(a.curdtlmoney,0) curremmoney, l1.customcode customcode, l2.fmname fmname, nvl(a.total,0)-nvl(a.dtlmoney,0) remmoney, l3.credate voucherdate from t_acc_sarec a left join pub_customer l1 on l1.customid = a.customid left join pub_formoney l2 on l2.fmid = a.fmid left join t_gl_voucher l3 on l3.voucherid = a.voucherid where a.billtypes = 2;
create view t_ss_advrecsum_rpt_v as select a.*, nvl(a.curtotal,0)-nvl(a.curdtlmoney,0) curremmoney, l1.customcode customcode, l2.fmname fmname, nvl(a.total,0)-nvl(a.dtlmoney,0) remmoney from t_acc_sarec a left join pub_customer l1 on l1.customid = a.customid left join pub_formoney l2 on l2.fmid = a.fmid where a.billtypes = 2;
create view t_ss_init_v as select accountsetid, max(companyid) companyid, companyname, fmid, sum(srmoney) srmoney, sum(spmoney) spmoney, sum(ramoney) ramoney, sum(pamoney) pamoney from (select accountsetid, customid companyid, customname companyname, fmid, total srmoney, 0 spmoney, 0 ramoney, 0 pamoney from t_sa_invoice where nvl(initflag,0)=1 union all select accountsetid, supplyid companyid, supplyname companyname, fmid, 0 srmoney, total spmoney, 0 ramoney, 0 pamoney from t_su_invoice where nvl(initflag,0)=1 union all select accountsetid, customid companyid, customname companyname, fmid, 0 srmoney, 0 spmoney, total ramoney, 0 pamoney from t_acc_sarec where nvl(initflag,0)=1 union all select accountsetid, supplyid companyid, supplyname companyname, fmid, 0 srmoney, 0 spmoney, 0 ramoney, total pamoney from t_acc_supay where nvl(initflag,0)=1) u group by accountsetid, companyname, fmid;
create view t_ss_paydtl_rpt_v as select a.*, h.billno billno, h.billtypes billtypes, h.busidate busidate, h.buyerid buyerid, h.buyername buyername, nvl(a.curmoney,0)-nvl(a.curordersmoney,0) curremmoney, h.deptid deptid, h.deptname deptname, h.exchange exchange, h.fmid fmid, l1.fmname fmname, nvl(a.money,0)-nvl(a.ordersmoney,0) remmoney, l2.supplycode supplycode, h.supplyid supplyid, h.supplyname supplyname, h.usestatus usestatus, l3.credate voucherdate, h.voucherflag voucherflag, h.voucherid voucherid, h.voucherno voucherno, h.accmonth accmonth, h.accyear accyear, h.appdate appdate, h.appmanid appmanid, h.autogen autogen, h.comebusid comebusid, h.credate credate, h.curtotal curtotal, h.initflag initflag, h.inputmanid inputmanid, h.invoiceno invoiceno, h.invoicetype invoicetype, h.recmode recmode, h.settledate settledate, h.settlemode settlemode, h.summary summary, h.total total from t_su_invoice_dtl a left join t_su_invoice h on h.invoiceid = a.invoiceid left join pub_formoney l1 on l1.fmid = h.fmid left join pub_supplyer l2 on l2.supplyid = h.supplyid left join t_gl_voucher l3 on l3.voucherid = h.voucherid;
create view t_ss_paysum_rpt_v as select a.*, h.buyerid buyerid, h.buyername buyername, nvl(a.curmoney,0)-nvl(a.curordersmoney,0) curremmoney, h.deptid deptid, h.deptname deptname, h.fmid fmid, l1.fmname fmname, nvl(a.money,0)-nvl(a.ordersmoney,0) remmoney, l2.supplycode supplycode, h.supplyid supplyid, h.supplyname supplyname, h.accmonth accmonth, h.accyear accyear, h.appdate appdate, h.appmanid appmanid, h.autogen autogen, h.billno billno, h.billtypes billtypes, h.busidate busidate, h.comebusid comebusid, h.credate credate, h.curtotal curtotal, h.exchange exchange, h.initflag initflag, h.inputmanid inputmanid, h.invoiceno invoiceno, h.invoicetype invoicetype, h.recmode recmode, h.settledate settledate, h.settlemode settlemode, h.summary summary, h.total total, h.usestatus usestatus, h.voucherflag voucherflag, h.voucherid voucherid, h.voucherno voucherno from t_su_invoice_dtl a left join t_su_invoice h on h.invoiceid = a.invoiceid left join pub_formoney l1 on l1.fmid = h.fmid left join pub_supplyer l2 on l2.supplyid = h.supplyid;
create view t_ss_recdtl_rpt_v as select a.*, h.billno billno, h.billtypes billtypes, h.busidate busidate, h.credate credate, nvl(a.curmoney,0)-nvl(a.curordersmoney,0) curremmoney, l1.customcode customcode, h.customid customid, h.customname customname, h.deptid deptid, h.deptname deptname, h.exchange exchange, h.fmid fmid, l2.fmname fmname, nvl(a.money,0)-nvl(a.ordersmoney,0) remmoney, h.salerid salerid, h.salername salername, l3.serialnum serialnum, h.usestatus usestatus, h.voucherflag voucherflag, h.voucherid voucherid, h.accmonth accmonth, h.accyear accyear, h.appdate appdate, h.appmanid appmanid, h.autogen autogen, h.comebusid comebusid, h.curtotal curtotal, h.initflag initflag, h.inputmanid inputmanid, h.invoiceno invoiceno, h.invoicetype invoicetype, h.recmode recmode, h.settledate settledate, h.settlemode settlemode, h.summary summary, h.total total, h.voucherno voucherno from t_sa_invoice_dtl a left join t_sa_invoice h on h.invoiceid = a.invoiceid left join pub_customer l1 on l1.customid = h.customid left join pub_formoney l2 on l2.fmid = h.fmid left join t_gl_voucher l3 on l3.voucherid = h.voucherid;
create view t_ss_recsum_rpt_v as select a.*, nvl(a.curmoney,0)-nvl(a.curordersmoney,0) curremmoney, l1.customcode customcode, h.customid customid, h.customname customname, h.deptid deptid, h.deptname deptname, h.exchange exchange, h.fmid fmid, l2.fmname fmname, nvl(a.money,0)-nvl(a.ordersmoney,0) remmoney, h.salerid salerid, h.salername salername, h.accmonth accmonth, h.accyear accyear, h.appdate appdate, h.appmanid appmanid, h.autogen autogen, h.billno billno, h.billtypes billtypes, h.busidate busidate, h.comebusid comebusid, h.credate credate, h.curtotal curtotal, h.initflag initflag, h.inputmanid inputmanid, h.invoiceno invoiceno, h.invoicetype invoicetype, h.recmode recmode, h.settledate settledate, h.settlemode settlemode, h.summary summary, h.total total, h.usestatus usestatus, h.voucherflag voucherflag, h.voucherid voucherid, h.voucherno voucherno from t_sa_invoice_dtl a left join t_sa_invoice h on h.invoiceid = a.invoiceid left join pub_customer l1 on l1.customid = h.customid left join pub_formoney l2 on l2.fmid = h.fmid;
create view t_ss_saadvtorec_gen_vou_v as select a.*, a.sarecdtlid seqid, h.accmonth accmonth, h.accyear accyear, h.appdate appdate, h.appmanid appmanid, h.billno billno, h.billtypes billtypes, h.busidate busidate, h.credate credate, h.curtotal curtotal, h.customid customid, h.customname customname, h.deptid deptid, h.deptname deptname, h.exchange exchange, h.fmid fmid, h.initflag initflag, h.inputmanid inputmanid, h.salerid salerid, h.salername salername, h.settledate settledate, h.settlemode settlemode, h.summary summary, h.total total, h.usestatus usestatus from t_acc_sarec_dtl a left join t_acc_sarec h on h.sarecid = a.sarecid where h.billtypes = 2;
create view t_ss_sarec_gen_vou_v as select a.*, a.sarecid seqid from t_acc_sarec a where a.billtypes = 1;
create view t_ss_sarecdtl_rpt_v as select a.accountsetid, a.curnodismoney, a.curthismoney, a.daccmonth, a.daccyear, a.dbusidate, a.dcredate, a.goodsauxcode, a.goodsauxname, a.goodsid, a.goodsqty, a.goodsunitid, a.goodsuseqty, a.goodsuseunitid, a.nodismoney, a.sourceid, a.sourcetable, a.thismoney, a.useprice, a.sarecdtlid, a.sarecid, nvl2(a.voucherid, a.voucherflag, h.voucherflag) voucherflag, nvl(a.voucherid, h.voucherid) voucherid, nvl2(a.voucherid, a.voucherno, h.voucherno) voucherno, l8.billno sourceno, h.billno billno, h.billtypes billtypes, h.busidate busidate, nvl(a.curthismoney,0)-nvl(a.curnodismoney,0) curdismoney, h.curtotal curtotal, l1.customcode customcode, h.customid customid, h.customname customname, h.deptid deptid, h.deptname deptname, nvl(a.thismoney,0)-nvl(a.nodismoney,0) dismoney, h.dtlmoney dtlmoney, h.exchange exchange, h.fmid fmid, l2.fmname fmname, l3.goodscode goodscode, l3.goodsname goodsname, l3.goodstype goodstype, l4.unit goodsunit, h.salerid salerid, h.salername salername, h.settlemode settlemode, h.total total, h.usestatus usestatus, l5.credate voucherdate, h.accmonth accmonth, h.accyear accyear, h.appdate appdate, h.appmanid appmanid, h.credate credate, h.curdtlmoney curdtlmoney, h.finishflag finishflag, h.initflag initflag, h.inputmanid inputmanid, h.settledate settledate, h.summary summary, l6.unit goodsuseunit, l7.slinvflag slinvflag from t_acc_sarec_dtl a left join t_acc_sarec h on h.sarecid = a.sarecid left join pub_customer l1 on l1.customid = h.customid left join pub_formoney l2 on l2.fmid = h.fmid left join pub_goods l3 on l3.goodsid = a.goodsid left join t_busi_units_dtl l4 on l4.unitid = a.goodsunitid left join t_gl_voucher l5 on l5.voucherid = nvl(a.voucherid, h.voucherid) left join t_busi_units_dtl l6 on l6.unitid = a.goodsuseunitid left join t_sa_invoice_dtl l7 on l7.invoicedtlid = a.sourceid and a.sourcetable = 25 left join t_sa_invoice l8 on l8.invoiceid = l7.invoiceid;
create view t_ss_sarecsum_rpt_v as select a.*, d.curdismoney curdismoney, nvl(a.curtotal,0)-nvl(a.curdtlmoney,0) curremmoney, l1.customcode customcode, d.dismoney dismoney, l2.fmname fmname, nvl(a.total,0)-nvl(a.dtlmoney,0) remmoney from t_acc_sarec a left join pub_customer l1 on l1.customid = a.customid left join pub_formoney l2 on l2.fmid = a.fmid left join (select sarecid, sum(nvl(thismoney,0)-nvl(nodismoney,0)) dismoney, sum(nvl(curthismoney,0)-nvl(curnodismoney,0)) curdismoney from t_acc_sarec_dtl group by sarecid) d on d.sarecid = a.sarecid;
create view t_ss_sarecxs_rpt_v as select a.*, d.curdismoney curdismoney, nvl(a.curtotal,0)-nvl(a.curdtlmoney,0) curremmoney, l1.customcode customcode, d.dismoney dismoney, l2.fmname fmname, nvl(a.total,0)-nvl(a.dtlmoney,0) remmoney, l3.credate voucherdate from t_acc_sarec a left join pub_customer l1 on l1.customid = a.customid left join pub_formoney l2 on l2.fmid = a.fmid left join (select sarecid, sum(nvl(thismoney,0)-nvl(nodismoney,0)) dismoney, sum(nvl(curthismoney,0)-nvl(curnodismoney,0)) curdismoney from t_acc_sarec_dtl group by sarecid) d on d.sarecid = a.sarecid left join t_gl_voucher l3 on l3.voucherid = a.voucherid;
create view t_ss_suadvtopay_gen_vou_v as select a.*, a.supaydtlid seqid, h.accmonth accmonth, h.accyear accyear, h.appdate appdate, h.appmanid appmanid, h.billno billno, h.billtypes billtypes, h.busidate busidate, h.buyerid buyerid, h.buyername buyername, h.credate credate, h.curtotal curtotal, h.deptid deptid, h.deptname deptname, h.exchange exchange, h.fmid fmid, h.initflag initflag, h.inputmanid inputmanid, h.settledate settledate, h.settlemode settlemode, h.summary summary, h.supplyid supplyid, h.supplyname supplyname, h.total total, h.usestatus usestatus from t_acc_supay_dtl a left join t_acc_supay h on h.supayid = a.supayid where h.billtypes = 2;
create view t_ss_supay_gen_vou_v as select a.*, a.supayid seqid from t_acc_supay a where a.billtypes = 1;
create view t_ss_supaydtl_rpt_v as select a.accountsetid, a.curnodismoney, a.curthismoney, a.daccmonth, a.daccyear, a.dbusidate, a.dcredate, a.goodsauxcode, a.goodsauxname, a.goodsid, a.goodsqty, a.goodsunitid, a.goodsuseqty, a.goodsuseunitid, a.nodismoney, a.sourceid, a.sourcetable, a.thismoney, a.useprice, a.supaydtlid, a.supayid, nvl2(a.voucherid, a.voucherflag, h.voucherflag) voucherflag, nvl(a.voucherid, h.voucherid) voucherid, nvl2(a.voucherid, a.voucherno, h.voucherno) voucherno, l8.billno sourceno, h.billno billno, h.billtypes billtypes, h.busidate busidate, h.buyerid buyerid, h.buyername buyername, nvl(a.curthismoney,0)-nvl(a.curnodismoney,0) curdismoney, h.curtotal curtotal, h.deptid deptid, h.deptname deptname, nvl(a.thismoney,0)-nvl(a.nodismoney,0) dismoney, h.dtlmoney dtlmoney, h.exchange exchange, h.fmid fmid, l1.fmname fmname, l2.goodscode goodscode, l2.goodsname goodsname, l2.goodstype goodstype, l3.unit goodsunit, h.settlemode settlemode, l4.supplycode supplycode, h.supplyid supplyid, h.supplyname supplyname, h.total total, h.usestatus usestatus, l5.credate voucherdate, h.accmonth accmonth, h.accyear accyear, h.appdate appdate, h.appmanid appmanid, h.credate credate, h.curdtlmoney curdtlmoney, h.finishflag finishflag, h.initflag initflag, h.inputmanid inputmanid, h.settledate settledate, h.summary summary, l6.unit goodsuseunit, l7.slinvflag slinvflag from t_acc_supay_dtl a left join t_acc_supay h on h.supayid = a.supayid left join pub_formoney l1 on l1.fmid = h.fmid left join pub_goods l2 on l2.goodsid = a.goodsid left join t_busi_units_dtl l3 on l3.unitid = a.goodsunitid left join pub_supplyer l4 on l4.supplyid = h.supplyid left join t_gl_voucher l5 on l5.voucherid = nvl(a.voucherid, h.voucherid) left join t_busi_units_dtl l6 on l6.unitid = a.goodsuseunitid left join t_su_invoice_dtl l7 on l7.invoicedtlid = a.sourceid and a.sourcetable = 14 left join t_su_invoice l8 on l8.invoiceid = l7.invoiceid;
create view t_ss_supaysum_rpt_v as select a.*, d.curdismoney curdismoney, nvl(a.curtotal,0)-nvl(a.curdtlmoney,0) curremmoney, d.dismoney dismoney, l1.fmname fmname, nvl(a.total,0)-nvl(a.dtlmoney,0) remmoney, l2.supplycode supplycode from t_acc_supay a left join pub_formoney l1 on l1.fmid = a.fmid left join (select supayid, sum(nvl(thismoney,0)-nvl(nodismoney,0)) dismoney, sum(nvl(curthismoney,0)-nvl(curnodismoney,0)) curdismoney from t_acc_supay_dtl group by supayid) d on d.supayid = a.supayid left join pub_supplyer l2 on l2.supplyid = a.supplyid;
create view t_ss_supayxs_rpt_v as select a.*, d.curdismoney curdismoney, nvl(a.curtotal,0)-nvl(a.curdtlmoney,0) curremmoney, d.dismoney dismoney, l1.fmname fmname, nvl(a.total,0)-nvl(a.dtlmoney,0) remmoney, l2.supplycode supplycode, l3.credate voucherdate from t_acc_supay a left join pub_formoney l1 on l1.fmid = a.fmid left join (select supayid, sum(nvl(thismoney,0)-nvl(nodismoney,0)) dismoney, sum(nvl(curthismoney,0)-nvl(curnodismoney,0)) curdismoney from t_acc_supay_dtl group by supayid) d on d.supayid = a.supayid left join pub_supplyer l2 on l2.supplyid = a.supplyid left join t_gl_voucher l3 on l3.voucherid = a.voucherid;
create view t_ss_verificate_rpt_v as select h.accountsetid accountsetid, 1 billtypes, h.billno billno, h.busidate busidate, h.sellid seqid, h.customid companyid, h.initflag initflag, h.fmid fmid, (select sum(nvl(b.curmoney,0))-sum(nvl(b.curordermoney,0)) from t_sa_sell_dtl b where b.sellid = h.sellid) ysmoney, cast(null as NUMBER) ssmoney, cast(null as NUMBER) yfmoney, cast(null as NUMBER) sfmoney, cast(null as NUMBER) disaccountmoney, h.usestatus usestatus, cast(null as NUMBER) remmoney from t_sa_sell h union all select h.accountsetid, 2, h.billno, h.busidate, h.invoiceid, h.customid, h.initflag, h.fmid, h.curtotal, cast(null as NUMBER), cast(null as NUMBER), cast(null as NUMBER), cast(null as NUMBER), h.usestatus, (select sum(nvl(b.curmoney,0)-nvl(b.curordersmoney,0)) from t_sa_invoice_dtl b where b.invoiceid = h.invoiceid) from t_sa_invoice h union all select h.accountsetid, case when h.billtypes = 2 then 4 else 3 end, h.billno, h.busidate, h.sarecid, h.customid, h.initflag, h.fmid, cast(null as NUMBER), h.curtotal, cast(null as NUMBER), cast(null as NUMBER), (select sum(nvl(b.curthismoney,0)-nvl(b.curnodismoney,0)) from t_acc_sarec_dtl b where b.sarecid = h.sarecid), h.usestatus, nvl(h.curtotal,0)-nvl(h.curdtlmoney,0) from t_acc_sarec h union all select h.accountsetid, 5, h.billno, h.busidate, h.purchaseid, h.supplyid, h.initflag, h.fmid, cast(null as NUMBER), cast(null as NUMBER), (select sum(nvl(b.curmoney,0))-sum(nvl(b.curinvoicemoney,0)) from t_su_purchase_dtl b where b.purchaseid = h.purchaseid), cast(null as NUMBER), cast(null as NUMBER), h.usestatus, cast(null as NUMBER) from t_su_purchase h union all select h.accountsetid, 6, h.billno, h.busidate, h.invoiceid, h.supplyid, h.initflag, h.fmid, cast(null as NUMBER), cast(null as NUMBER), h.curtotal, cast(null as NUMBER), cast(null as NUMBER), h.usestatus, (select sum(nvl(b.curmoney,0)-nvl(b.curordersmoney,0)) from t_su_invoice_dtl b where b.invoiceid = h.invoiceid) from t_su_invoice h union all select h.accountsetid, case when h.billtypes = 2 then 8 else 7 end, h.billno, h.busidate, h.supayid, h.supplyid, h.initflag, h.fmid, cast(null as NUMBER), cast(null as NUMBER), cast(null as NUMBER), h.curtotal, (select sum(nvl(b.curthismoney,0)-nvl(b.curnodismoney,0)) from t_acc_supay_dtl b where b.supayid = h.supayid), h.usestatus, nvl(h.curtotal,0)-nvl(h.curdtlmoney,0) from t_acc_supay h;
create view t_st_assembly_dtl_v as select a.*, h.billtypes billtypes, h.accmonth accmonth, h.accyear accyear, h.appdate appdate, h.appmanid appmanid, h.billno billno, h.busidate busidate, h.dockeepaccmonth dockeepaccmonth, h.dockeepaccyear dockeepaccyear, h.doclotid doclotid, h.docposid docposid, h.docrecflag docrecflag, h.goodsauxcode goodsauxcode, h.goodsauxname goodsauxname, h.goodsqty goodsqty, h.goodsunitid goodsunitid, h.storeid storeid, h.usestatus usestatus, h.dockeepdate dockeepdate, b.batchno batchno, l.lotno lotno, p1.posno posno, g.goodscode goodscode, g.goodsname goodsname, g.goodstype goodstype, s.storename matstorename, u1.unit matunit, u2.unit matuseunit from t_st_assembly_dtl a left join t_st_assembly h on h.assemblyid = a.assemblyid left join t_busi_batch b on b.batchid = a.batchid left join t_busi_lot l on l.lotid = a.lotid left join t_busi_pos p1 on p1.posid = a.posid left join pub_goods g on g.goodsid = a.goodsid left join pub_store s on s.storeid = a.matstoreid left join t_busi_units_dtl u1 on u1.unitid = a.matunitid left join t_busi_units_dtl u2 on u2.unitid = a.matuseunitid;
create view t_st_in_gen_vou_v as select a.*, h.inid seqid, h.accmonth accmonth, h.accyear accyear, h.appdate appdate, h.appmanid appmanid, h.billno billno, h.busidate busidate, h.companyid companyid, h.companyname companyname, h.storeid storeid, h.total total, h.usestatus usestatus, h.comefrom comefrom, h.credate credate, h.inputmanid inputmanid, h.voucherflag voucherflag, h.voucherid voucherid, h.voucherno voucherno from t_st_in_dtl a left join t_st_in h on h.inid = a.inid;
create view t_st_indtl_rpt_v as select a.*, h.checkflag checkflag, h.comefrom comefrom, h.companyid companyid, h.companyname companyname, h.credate credate, h.usestatus usestatus, h.accyear accyear, h.accmonth accmonth, h.goodsid goodsid, h.goodsunitid goodsunitid, h.storeid storeid, h.inoutflag inoutflag, h.sourcetable sourcetable, h.sourcebillno sourcebillno, l1.goodscode goodscode, l1.goodsname goodsname, l1.goodstype goodstype, l2.unit goodsunit, l3.lotno lotno, l4.storename storename from t_st_io_dtl a join t_st_io_doc h on h.inoutid = a.inoutid left join pub_goods l1 on l1.goodsid = h.goodsid left join t_busi_units_dtl l2 on l2.unitid = h.goodsunitid left join t_busi_lot l3 on l3.lotid = a.lotid left join pub_store l4 on l4.storeid = h.storeid where h.inoutflag = 1;
create view t_st_insum_rpt_v as select a.*, a.dtlgoodsqty sumdtlgoodsqty from t_st_indtl_rpt_v a;
create view t_st_in_v as select a.*, s1.storename storename, o2.operatorname inputmanname, o3.operatorname appmanname from t_st_in a left join pub_store s1 on s1.storeid = a.storeid left join t_sys_operator o2 on o2.operatorid = a.inputmanid left join t_sys_operator o3 on o3.operatorid = a.appmanid;
create view t_st_in_dtl_v as select a.*, g.goodscode goodscode, g.goodsname goodsname, g.goodstype goodstype, u1.unit goodsunit, u2.unit goodsuseunit, b.batchno batchno, l.lotno lotno, p1.posno posno from t_st_in_dtl a left join pub_goods g on g.goodsid = a.goodsid left join t_busi_units_dtl u1 on u1.unitid = a.goodsunitid left join t_busi_units_dtl u2 on u2.unitid = a.goodsuseunitid left join t_busi_batch b on b.batchid = a.batchid left join t_busi_lot l on l.lotid = a.lotid left join t_busi_pos p1 on p1.posid = a.posid;
create view t_st_out_v as select a.*, s1.storename storename, o2.operatorname inputmanname, o3.operatorname appmanname from t_st_out a left join pub_store s1 on s1.storeid = a.storeid left join t_sys_operator o2 on o2.operatorid = a.inputmanid left join t_sys_operator o3 on o3.operatorid = a.appmanid;
create view t_st_out_dtl_v as select a.*, g.goodscode goodscode, g.goodsname goodsname, g.goodstype goodstype, u1.unit goodsunit, u2.unit goodsuseunit, b.batchno batchno, l.lotno lotno, p1.posno posno from t_st_out_dtl a left join pub_goods g on g.goodsid = a.goodsid left join t_busi_units_dtl u1 on u1.unitid = a.goodsunitid left join t_busi_units_dtl u2 on u2.unitid = a.goodsuseunitid left join t_busi_batch b on b.batchid = a.batchid left join t_busi_lot l on l.lotid = a.lotid left join t_busi_pos p1 on p1.posid = a.posid;
create view t_st_trac_v as select a.*, s1.storename fromstorename, s2.storename tostorename, o3.operatorname appmanname, o4.operatorname inputmanname from t_st_trac a left join pub_store s1 on s1.storeid = a.fromstoreid left join pub_store s2 on s2.storeid = a.tostoreid left join t_sys_operator o3 on o3.operatorid = a.appmanid left join t_sys_operator o4 on o4.operatorid = a.inputmanid;
create view t_st_trac_dtl_v as select a.*, h.billtypes billtypes, g.goodscode goodscode, g.goodsname goodsname, g.goodstype goodstype, u1.unit goodsunit, u2.unit goodsuseunit, b.batchno batchno, l.lotno lotno, p1.posno fromposno, p2.posno toposno from t_st_trac_dtl a left join t_st_trac h on h.tracid = a.tracid left join pub_goods g on g.goodsid = a.goodsid left join t_busi_units_dtl u1 on u1.unitid = a.goodsunitid left join t_busi_units_dtl u2 on u2.unitid = a.goodsuseunitid left join t_busi_batch b on b.batchid = a.batchid left join t_busi_lot l on l.lotid = a.lotid left join t_busi_pos p1 on p1.posid = a.fromposid left join t_busi_pos p2 on p2.posid = a.toposid;
create view t_st_ls_v as select a.*, s1.storename storename, o2.operatorname inputmanname, o3.operatorname appmanname from t_st_ls a left join pub_store s1 on s1.storeid = a.storeid left join t_sys_operator o2 on o2.operatorid = a.inputmanid left join t_sys_operator o3 on o3.operatorid = a.appmanid;
create view t_st_ls_dtl_v as select a.*, g.goodscode goodscode, g.goodsname goodsname, g.goodstype goodstype, u1.unit goodsunit, b.batchno batchno, l.lotno lotno, p1.posno posno from t_st_ls_dtl a left join pub_goods g on g.goodsid = a.goodsid left join t_busi_units_dtl u1 on u1.unitid = a.goodsunitid left join t_busi_batch b on b.batchid = a.batchid left join t_busi_lot l on l.lotid = a.lotid left join t_busi_pos p1 on p1.posid = a.posid;
create view t_st_of_v as select a.*, s1.storename storename, o2.operatorname inputmanname, o3.operatorname appmanname from t_st_of a left join pub_store s1 on s1.storeid = a.storeid left join t_sys_operator o2 on o2.operatorid = a.inputmanid left join t_sys_operator o3 on o3.operatorid = a.appmanid;
create view t_st_of_dtl_v as select a.*, g.goodscode goodscode, g.goodsname goodsname, g.goodstype goodstype, u1.unit goodsunit, b.batchno batchno, l.lotno lotno, p1.posno posno from t_st_of_dtl a left join pub_goods g on g.goodsid = a.goodsid left join t_busi_units_dtl u1 on u1.unitid = a.goodsunitid left join t_busi_batch b on b.batchid = a.batchid left join t_busi_lot l on l.lotid = a.lotid left join t_busi_pos p1 on p1.posid = a.posid;
create view t_st_assembly_v as select a.*, s1.storename storename, o2.operatorname appmanname, o3.operatorname inputmanname, g.goodscode goodscode, g.goodsname goodsname, u1.unit goodsunit, u2.unit goodsuseunit, b.batchno docbatchno, l.lotno doclotno, p1.posno docposno from t_st_assembly a left join pub_store s1 on s1.storeid = a.storeid left join t_sys_operator o2 on o2.operatorid = a.appmanid left join t_sys_operator o3 on o3.operatorid = a.inputmanid left join pub_goods g on g.goodsid = a.goodsid left join t_busi_units_dtl u1 on u1.unitid = a.goodsunitid left join t_busi_units_dtl u2 on u2.unitid = a.goodsuseunitid left join t_busi_batch b on b.batchid = a.docbatchid left join t_busi_lot l on l.lotid = a.doclotid left join t_busi_pos p1 on p1.posid = a.docposid;
create view t_st_inventory_v as select a.*, l1.operatorname inputmanname, l2.operatorname inventorymanname, l3.storename storename from t_st_inventory a left join t_sys_operator l1 on l1.operatorid = a.inputmanid left join t_sys_operator l2 on l2.operatorid = a.inventorymanid left join pub_store l3 on l3.storeid = a.storeid;
create view t_st_inventory_dtl_v as select a.*, h.billno billno, h.busidate busidate, h.inputmanid inputmanid, h.inputmanname inputmanname, h.inventorymanid inventorymanid, h.inventorymanname inventorymanname, h.storeid storeid, h.storename storename, h.usestatus usestatus, p1.posno posno, ls.billno lsbillno, o.billno ofbillno, g.goodscode goodscode, g.goodsname goodsname, u1.unit goodsuseunit, b.batchno batchno, l.lotno lotno from t_st_inventory_dtl a left join t_st_inventory_v h on h.inventoryid = a.inventoryid left join t_busi_pos p1 on p1.posid = a.posid left join pub_goods g on g.goodsid = a.goodsid left join t_busi_units_dtl u1 on u1.unitid = a.goodsunitid left join t_busi_batch b on b.batchid = a.batchid left join t_busi_lot l on l.lotid = a.lotid left join t_st_ls ls on ls.inventoryid = a.inventoryid left join t_st_of o on o.inventoryid = a.inventoryid;
create view t_st_io_anddtl_rpt_v as select a.*, h.sourcebillno batchno, row_number() over (partition by a.inoutid order by a.inoutdtlid) posno, h.checkflag checkflag, h.comefrom comefrom, h.companyname companyname, h.credate credate, l2.goodscode goodscode, l2.goodsname goodsname, l2.goodstype goodstype, l3.unit goodsunit, h.inoutflag inoutflag, l4.lotno lotno, h.sourceid sourceid, h.sourcetable sourcetable, l6.storename storename, h.usestatus usestatus, h.accmonth accmonth, h.accyear accyear, h.companyid companyid, h.goodsid goodsid, h.goodsunitid goodsunitid, h.inputmanid inputmanid, h.inqty inqty, h.keepaccmonth keepaccmonth, h.keepaccyear keepaccyear, h.keepdate keepdate, h.keepmanid keepmanid, h.oriqty oriqty, h.outqty outqty, h.sourcebillno sourcebillno, h.storeid storeid from t_st_io_dtl a left join t_st_io_doc h on h.inoutid = a.inoutid left join pub_goods l2 on l2.goodsid = h.goodsid left join t_busi_units_dtl l3 on l3.unitid = h.goodsunitid left join t_busi_lot l4 on l4.lotid = a.lotid left join pub_store l6 on l6.storeid = h.storeid;
create view t_st_io_init_v as select a.*, s1.storename storename, g.goodscode goodscode, g.goodsname goodsname, u.unit goodsunit, l.lotno lotno, p1.posno posno from t_st_io_init a left join pub_store s1 on s1.storeid = a.storeid left join pub_goods g on g.goodsid = a.goodsid left join t_busi_units_dtl u on u.unitid = a.goodsunitid left join t_busi_lot l on l.lotid = a.lotid left join t_busi_pos p1 on p1.posid = a.posid;
create view t_st_io_doc_v as select a.*, l1.goodscode goodscode, l1.goodsname goodsname, l2.storename storename from t_st_io_doc a left join pub_goods l1 on l1.goodsid = a.goodsid left join pub_store l2 on l2.storeid = a.storeid;
create view t_st_io_dtl_v as select a.*, b.batchno batchno, l.lotno lotno, p1.posno posno from t_st_io_dtl a left join t_busi_batch b on b.batchid = a.batchid left join t_busi_lot l on l.lotid = a.lotid left join t_busi_pos p1 on p1.posid = a.posid;
create view t_st_ls_gen_vou_v as select a.*, h.lsid seqid, h.accmonth accmonth, h.accyear accyear, h.appdate appdate, h.appmanid appmanid, h.billno billno, h.busidate busidate, h.credate credate, h.inputmanid inputmanid, h.inventoryid inventoryid, h.storeid storeid, h.usestatus usestatus, h.voucherflag voucherflag, h.voucherid voucherid, h.voucherno voucherno from t_st_ls_dtl a left join t_st_ls h on h.lsid = a.lsid;
create view t_st_of_gen_vou_v as select a.*, h.ofid seqid, h.accmonth accmonth, h.accyear accyear, h.appdate appdate, h.appmanid appmanid, h.billno billno, h.busidate busidate, h.credate credate, h.inputmanid inputmanid, h.inventoryid inventoryid, h.storeid storeid, h.usestatus usestatus, h.voucherflag voucherflag, h.voucherid voucherid, h.voucherno voucherno from t_st_of_dtl a left join t_st_of h on h.ofid = a.ofid;
create view t_st_out_gen_vou_v as select a.*, h.outid seqid, h.accmonth accmonth, h.accyear accyear, h.appdate appdate, h.appmanid appmanid, h.billno billno, h.busidate busidate, h.companyid companyid, h.companyname companyname, h.storeid storeid, h.total total, h.usestatus usestatus, h.comefrom comefrom, h.credate credate, h.inputmanid inputmanid, h.voucherflag voucherflag, h.voucherid voucherid, h.voucherno voucherno from t_st_out_dtl a left join t_st_out h on h.outid = a.outid;
create view t_st_outdtl_rpt_v as select a.*, h.checkflag checkflag, h.comefrom comefrom, h.companyid companyid, h.companyname companyname, h.credate credate, h.usestatus usestatus, h.accyear accyear, h.accmonth accmonth, h.goodsid goodsid, h.goodsunitid goodsunitid, h.storeid storeid, h.inoutflag inoutflag, h.sourcetable sourcetable, h.sourcebillno sourcebillno, l1.goodscode goodscode, l1.goodsname goodsname, l1.goodstype goodstype, l2.unit goodsunit, l3.lotno lotno, l4.storename storename from t_st_io_dtl a join t_st_io_doc h on h.inoutid = a.inoutid left join pub_goods l1 on l1.goodsid = h.goodsid left join t_busi_units_dtl l2 on l2.unitid = h.goodsunitid left join t_busi_lot l3 on l3.lotid = a.lotid left join pub_store l4 on l4.storeid = h.storeid where h.inoutflag = 2;
create view t_st_outsum_rpt_v as select a.*, a.dtlgoodsqty sumdtlgoodsqty from t_st_outdtl_rpt_v a;
create view t_st_qty_lst_v as select a.*, l1.goodscode goodscode, l1.goodsname goodsname, l1.goodstype goodstype, l2.unit goodsunit, l3.storename storename, l1.saveqty saveqty, l4.invaliddate invaliddate, l4.lotno lotno, l5.batchno batchno, l6.posno posno from t_st_qty_lst a left join pub_goods l1 on l1.goodsid = a.goodsid left join t_busi_units_dtl l2 on l2.unitid = a.goodsunitid left join pub_store l3 on l3.storeid = a.storeid left join t_busi_lot l4 on l4.lotid = a.lotid left join t_busi_batch l5 on l5.batchid = a.batchid left join t_busi_pos l6 on l6.posid = a.posid;
create view t_st_trac_gen_vou_v as select a.*, h.tracid seqid, h.accmonth accmonth, h.accyear accyear, h.appdate appdate, h.appmanid appmanid, h.billno billno, h.billtypes billtypes, h.busidate busidate, h.fromstoreid fromstoreid, h.tostoreid tostoreid, h.usestatus usestatus, h.voucherflag voucherflag, h.voucherid voucherid, h.voucherno voucherno from t_st_trac_dtl a left join t_st_trac h on h.tracid = a.tracid;
create view t_stqty_sum_v as select s.*, b.batchno, g.goodscode, g.goodsname, g.goodstype, u.unit goodsunit, l.lotno, p.posno, st.storename from (select h.accountsetid, h.storeid, h.goodsid, h.goodsunitid, d.goodsauxcode, d.goodsauxname, d.batchid, d.lotid, d.posid, sum(case when h.inoutflag = 2 then -nvl(d.dtlgoodsqty,0) else nvl(d.dtlgoodsqty,0) end) goodsqty from t_st_io_dtl d join t_st_io_doc h on h.inoutid = d.inoutid group by h.accountsetid, h.storeid, h.goodsid, h.goodsunitid, d.goodsauxcode, d.goodsauxname, d.batchid, d.lotid, d.posid) s left join t_busi_batch b on b.batchid = s.batchid left join pub_goods g on g.goodsid = s.goodsid left join t_busi_units_dtl u on u.unitid = s.goodsunitid left join t_busi_lot l on l.lotid = s.lotid left join t_busi_pos p on p.posid = s.posid left join pub_store st on st.storeid = s.storeid;
create view t_sa_sell_v as select a.*, o1.operatorname inputmanname, o2.operatorname appmanname, c1.customcode customcode from t_sa_sell a left join t_sys_operator o1 on o1.operatorid = a.inputmanid left join t_sys_operator o2 on o2.operatorid = a.appmanid left join pub_customer c1 on c1.customid = a.customid;
create view t_su_purchase_v as select a.*, o1.operatorname inputmanname, o2.operatorname appmanname, s1.supplycode supplycode from t_su_purchase a left join t_sys_operator o1 on o1.operatorid = a.inputmanid left join t_sys_operator o2 on o2.operatorid = a.appmanid left join pub_supplyer s1 on s1.supplyid = a.supplyid;
create view t_su_con_fini_dtl_rpt_v as select a.*, h.buyerid buyerid, l1.employeename buyername, h.deptid deptid, l2.companyname deptname, l3.goodscode goodscode, l3.goodsname goodsname, l3.goodstype goodstype, l4.unit goodsunit, l5.unit goodsuseunit, nvl(a.goodsqty,0)-nvl(a.invoiceqty,0) reminvoiceqty, nvl(a.goodsqty,0)-nvl(a.orders,0) remorders, nvl(a.goodsqty,0)-nvl(a.storageqty,0) remstorageqty, case when nvl(a.goodsqty,0)=0 then 0 else nvl(a.goodsuseqty,0)*(a.goodsqty-nvl(a.storageqty,0))/a.goodsqty end remusestorageqty, case when nvl(a.goodsqty,0)=0 then 0 else nvl(a.goodsuseqty,0)*nvl(a.storageqty,0)/a.goodsqty end usestorageqty, case when nvl(a.goodsqty,0)=0 then 0 else nvl(a.goodsuseqty,0)*(a.goodsqty-nvl(a.invoiceqty,0))/a.goodsqty end remuseinvoiceqty, case when nvl(a.goodsqty,0)=0 then 0 else nvl(a.goodsuseqty,0)*(a.goodsqty-nvl(a.orders,0))/a.goodsqty end remuseorders, case when nvl(a.goodsqty,0)=0 then 0 else nvl(a.goodsuseqty,0)*(a.goodsqty-nvl(a.orders,0))/a.goodsqty end remuseqty, l6.supplycode supplycode, h.supplyid supplyid, l6.supplyname supplyname, case when nvl(a.goodsqty,0)=0 then 0 else nvl(a.goodsuseqty,0)*nvl(a.invoiceqty,0)/a.goodsqty end useinvoiceqty, case when nvl(a.goodsqty,0)=0 then 0 else nvl(a.goodsuseqty,0)*nvl(a.orders,0)/a.goodsqty end useorders, h.appdate appdate, h.appmanid appmanid, h.curtotal curtotal, h.exchange exchange, h.total total, h.usestatus usestatus, h.fmid fmid, h.billno billno, h.busidate busidate, h.credate credate, h.inputmanid inputmanid, h.arrivaldate arrivaldate, cast(to_char(h.arrivaldate,'J') as integer) - cast(to_char(sysdate,'J') as integer) remdate from t_su_con_dtl a left join t_su_con h on h.conid = a.conid left join pub_employee l1 on l1.employeeid = h.buyerid left join pub_company l2 on l2.companyid = h.deptid left join pub_goods l3 on l3.goodsid = a.goodsid left join t_busi_units_dtl l4 on l4.unitid = a.goodsunitid left join t_busi_units_dtl l5 on l5.unitid = a.goodsuseunitid left join pub_supplyer l6 on l6.supplyid = h.supplyid;
create view t_su_con_v as select a.*, o1.operatorname inputmanname, o2.operatorname appmanname, p1.supplyname supplyname, p2.companyname deptname, p3.employeename buyername from t_su_con a left join t_sys_operator o1 on o1.operatorid = a.inputmanid left join t_sys_operator o2 on o2.operatorid = a.appmanid left join pub_supplyer p1 on p1.supplyid = a.supplyid left join pub_company p2 on p2.companyid = a.deptid left join pub_employee p3 on p3.employeeid = a.buyerid;
create view t_su_invoice_gen_vou_v as select a.*, h.invoiceid seqid, h.accmonth accmonth, h.accyear accyear, h.appdate appdate, h.appmanid appmanid, h.autogen autogen, h.billno billno, h.billtypes billtypes, h.busidate busidate, h.buyerid buyerid, h.buyername buyername, h.comebusid comebusid, h.credate credate, h.curtotal curtotal, h.deptid deptid, h.deptname deptname, h.exchange exchange, h.fmid fmid, h.initflag initflag, h.inputmanid inputmanid, h.invoiceno invoiceno, h.invoicetype invoicetype, h.recmode recmode, h.settledate settledate, h.settlemode settlemode, h.summary summary, h.supplyid supplyid, h.supplyname supplyname, h.total total, h.usestatus usestatus, h.voucherflag voucherflag, h.voucherid voucherid, h.voucherno voucherno from t_su_invoice_dtl a left join t_su_invoice h on h.invoiceid = a.invoiceid;
create view t_su_invoice_rpt_v as select a.*, h.accmonth accmonth, h.accyear accyear, h.appdate appdate, h.appmanid appmanid, h.autogen autogen, h.billno billno, h.billtypes billtypes, h.busidate busidate, h.buyerid buyerid, h.buyername buyername, h.comebusid comebusid, h.credate credate, h.curtotal curtotal, h.deptid deptid, h.deptname deptname, h.exchange exchange, h.fmid fmid, h.initflag initflag, h.inputmanid inputmanid, h.invoiceno invoiceno, h.invoicetype invoicetype, h.recmode recmode, h.settledate settledate, h.settlemode settlemode, h.summary summary, h.supplyid supplyid, h.supplyname supplyname, h.total total, h.usestatus usestatus, h.voucherflag voucherflag, h.voucherid voucherid, h.voucherno voucherno, gx.goodscode goodscode, gx.goodsname goodsname, gx.goodstype goodstype, ux.unit goodsunit, uy.unit goodsuseunit, nvl(a.money,0)-nvl(a.ordersmoney,0) remmoney, nvl(a.curmoney,0)-nvl(a.curordersmoney,0) curremmoney from t_su_invoice_dtl a left join t_su_invoice h on h.invoiceid = a.invoiceid left join pub_goods gx on gx.goodsid = a.goodsid left join t_busi_units_dtl ux on ux.unitid = a.goodsunitid left join t_busi_units_dtl uy on uy.unitid = a.goodsuseunitid;
create view t_su_invoice_v as select a.*, o1.operatorname inputmanname, o2.operatorname appmanname, nvl(a.total,0)-nvl((select sum(d.ordersmoney) from t_su_invoice_dtl d where d.invoiceid = a.invoiceid),0) remmoney, a.total money, a.curtotal curmoney, (select sum(d.ordersmoney) from t_su_invoice_dtl d where d.invoiceid = a.invoiceid) ordersmoney, (select sum(d.curordersmoney) from t_su_invoice_dtl d where d.invoiceid = a.invoiceid) curordersmoney, l1.fmname fmname, l2.supplycode supplycode from t_su_invoice a left join t_sys_operator o1 on o1.operatorid = a.inputmanid left join t_sys_operator o2 on o2.operatorid = a.appmanid left join pub_formoney l1 on l1.fmid = a.fmid left join pub_supplyer l2 on l2.supplyid = a.supplyid;
create view t_su_invoicedtl_rec_v as select a.*, nvl(a.money,0)-nvl(a.ordersmoney,0) remmoney, h.accmonth accmonth, h.accyear accyear, h.billno billno, h.invoiceno invoiceno, h.busidate busidate, h.usestatus usestatus, h.supplyid supplyid, h.supplyname supplyname, h.fmid fmid, h.buyerid buyerid, h.buyername buyername, h.deptid deptid, h.deptname deptname, l1.goodscode goodscode, l1.goodsname goodsname, l1.goodstype goodstype, l2.unit goodsunit, l3.unit goodsuseunit, sx.storename storename from t_su_invoice_dtl a left join t_su_invoice h on h.invoiceid = a.invoiceid left join pub_goods l1 on l1.goodsid = a.goodsid left join t_busi_units_dtl l2 on l2.unitid = a.goodsunitid left join t_busi_units_dtl l3 on l3.unitid = a.goodsuseunitid left join pub_store sx on sx.storeid = a.storeid;
create view t_su_plan_dtl_v as select a.*, h.accmonth accmonth, h.accyear accyear, h.appdate appdate, h.appmanid appmanid, h.billno billno, h.busidate busidate, h.credate credate, h.inputmanid inputmanid, h.usestatus usestatus, l1.goodscode goodscode, l1.goodsname goodsname, l1.goodstype goodstype, l2.unit goodsunit, l3.unit goodsuseunit, case when nvl(a.goodsqty,0)=0 then 0 else nvl(a.goodsuseqty,0)*nvl(a.orderqty,0)/a.goodsqty end useorderqty, nvl(a.goodsqty,0)-nvl(a.orderqty,0) remqty, case when nvl(a.goodsqty,0)=0 then 0 else nvl(a.goodsuseqty,0)*(a.goodsqty-nvl(a.orderqty,0))/a.goodsqty end remuseqty from t_su_plan_dtl a left join t_su_plan h on h.planid = a.planid left join pub_goods l1 on l1.goodsid = a.goodsid left join t_busi_units_dtl l2 on l2.unitid = a.goodsunitid left join t_busi_units_dtl l3 on l3.unitid = a.goodsuseunitid;
create view t_su_plan_v as select a.*, o1.operatorname inputmanname, o2.operatorname appmanname from t_su_plan a left join t_sys_operator o1 on o1.operatorid = a.inputmanid left join t_sys_operator o2 on o2.operatorid = a.appmanid;
create view t_su_price_rpt_v as select a.*, l1.supplycode supplycode from t_su_invoice_rpt_v a left join pub_supplyer l1 on l1.supplyid = a.supplyid where a.billtypes = 1;
create view t_su_price_v as select a.*, c.supplycode companycode, c.supplyname companyname, g.goodscode goodscode, g.goodsname goodsname, g.unitid goodsunitid, u.unit goodsunit, uu.unit goodsuseunit from t_su_price a left join pub_supplyer c on c.supplyid = a.supplyid left join pub_goods g on g.goodsid = a.goodsid left join t_busi_units_dtl u on u.unitid = g.unitid left join t_busi_units_dtl uu on uu.unitid = a.goodsuseunitid;
create view t_su_pur_to_inv_gen_vou_v as select a.*, h.invoiceid seqid, h.accmonth accmonth, h.accyear accyear, h.appdate appdate, h.appmanid appmanid, h.autogen autogen, h.billno billno, h.billtypes billtypes, h.busidate busidate, h.buyerid buyerid, h.buyername buyername, h.comebusid comebusid, h.credate credate, h.curtotal curtotal, h.deptid deptid, h.deptname deptname, h.exchange exchange, h.fmid fmid, h.initflag initflag, h.inputmanid inputmanid, h.invoiceno invoiceno, h.invoicetype invoicetype, h.recmode recmode, h.settledate settledate, h.settlemode settlemode, h.summary summary, h.supplyid supplyid, h.supplyname supplyname, h.total total, h.usestatus usestatus, h.voucherflag voucherflag, h.voucherid voucherid, h.voucherno voucherno, p.invoicemoney invoicemoney from t_su_invoice_dtl a left join t_su_invoice h on h.invoiceid = a.invoiceid left join t_su_purchase_dtl p on p.purchasedtlid = a.sourceid;
create view t_su_purchase_dtl_v as select a.*, h.billtypes billtypes, h.accmonth accmonth, h.accyear accyear, h.appdate appdate, h.appmanid appmanid, h.billno billno, h.busidate busidate, h.buyerid buyerid, h.buyername buyername, h.credate credate, h.curtotal curtotal, h.deptid deptid, h.deptname deptname, h.exchange exchange, h.fmid fmid, h.initflag initflag, h.inputmanid inputmanid, h.invoicetype invoicetype, h.recmode recmode, h.settledate settledate, h.settlemode settlemode, h.supplyid supplyid, h.supplyname supplyname, h.total total, h.usestatus usestatus, h.voucherflag voucherflag, h.voucherid voucherid, h.voucherno voucherno, case when nvl(a.goodsqty,0)=0 then 0 else abs(nvl(a.goodsuseqty,0))*(abs(a.goodsqty)-nvl(a.invoiceqty,0))/abs(a.goodsqty) end remuseqty, gx.goodscode goodscode, gx.goodsname goodsname, gx.goodstype goodstype, ux.unit goodsunit, uy.unit goodsuseunit, sx.storename storename, b.batchno batchno, l.lotno lotno, p1.posno posno from t_su_purchase_dtl a left join t_su_purchase h on h.purchaseid = a.purchaseid left join pub_goods gx on gx.goodsid = a.goodsid left join t_busi_units_dtl ux on ux.unitid = a.goodsunitid left join t_busi_units_dtl uy on uy.unitid = a.goodsuseunitid left join pub_store sx on sx.storeid = a.storeid left join t_busi_batch b on b.batchid = a.batchid left join t_busi_lot l on l.lotid = a.lotid left join t_busi_pos p1 on p1.posid = a.posid;
create view t_su_purchase_back_v as select a.*, h.billtypes billtypes, h.accmonth accmonth, h.accyear accyear, h.appdate appdate, h.appmanid appmanid, h.billno billno, h.busidate busidate, h.buyerid buyerid, h.buyername buyername, h.credate credate, h.curtotal curtotal, h.deptid deptid, h.deptname deptname, h.exchange exchange, h.fmid fmid, h.initflag initflag, h.inputmanid inputmanid, h.invoicetype invoicetype, h.recmode recmode, h.settledate settledate, h.settlemode settlemode, h.supplyid supplyid, h.supplyname supplyname, h.total total, h.usestatus usestatus, h.voucherflag voucherflag, h.voucherid voucherid, h.voucherno voucherno, case when nvl(a.goodsqty,0)=0 then 0 else nvl(a.goodsuseqty,0)*(a.goodsqty-nvl(a.backqty,0))/a.goodsqty end remuseqty, gx.goodscode goodscode, gx.goodsname goodsname, gx.goodstype goodstype, ux.unit goodsunit, uy.unit goodsuseunit, sx.storename storename, b.batchno batchno, l.lotno lotno from t_su_purchase_dtl a left join t_su_purchase h on h.purchaseid = a.purchaseid left join pub_goods gx on gx.goodsid = a.goodsid left join t_busi_units_dtl ux on ux.unitid = a.goodsunitid left join t_busi_units_dtl uy on uy.unitid = a.goodsuseunitid left join pub_store sx on sx.storeid = a.storeid left join t_busi_batch b on b.batchid = a.batchid left join t_busi_lot l on l.lotid = a.lotid;
create view t_su_purchase_gen_vou_v as select a.*, h.purchaseid seqid, h.accmonth accmonth, h.accyear accyear, h.appdate appdate, h.appmanid appmanid, h.billno billno, h.billtypes billtypes, h.busidate busidate, h.buyerid buyerid, h.buyername buyername, h.credate credate, h.curtotal curtotal, h.deptid deptid, h.deptname deptname, h.exchange exchange, h.fmid fmid, h.initflag initflag, h.inputmanid inputmanid, h.invoicetype invoicetype, h.recmode recmode, h.settledate settledate, h.settlemode settlemode, h.supplyid supplyid, h.supplyname supplyname, h.total total, h.usestatus usestatus, h.voucherflag voucherflag, h.voucherid voucherid, h.voucherno voucherno from t_su_purchase_dtl a left join t_su_purchase h on h.purchaseid = a.purchaseid;
create view t_su_purchase_rpt_v as select a.*, case when nvl(a.goodsqty,0)=0 then 0 else nvl(a.goodsuseqty,0)*nvl(a.realqty,0)/a.goodsqty end userealqty, case when nvl(a.invoiceqty,0)<>0 then 1 else 0 end isinv, case when nvl(a.goodsqty,0)=0 then 0 else nvl(a.goodsuseqty,0)*nvl(a.backqty,0)/a.goodsqty end usebackqty, h.accmonth accmonth, h.accyear accyear, h.appdate appdate, h.appmanid appmanid, h.billno billno, h.billtypes billtypes, h.busidate busidate, h.buyerid buyerid, h.buyername buyername, h.credate credate, h.curtotal curtotal, h.deptid deptid, h.deptname deptname, h.exchange exchange, h.fmid fmid, h.initflag initflag, h.inputmanid inputmanid, h.invoicetype invoicetype, h.recmode recmode, h.settledate settledate, h.settlemode settlemode, h.supplyid supplyid, h.supplyname supplyname, h.total total, h.usestatus usestatus, h.voucherflag voucherflag, h.voucherid voucherid, h.voucherno voucherno, gx.goodscode goodscode, gx.goodsname goodsname, gx.goodstype goodstype, ux.unit goodsunit, uy.unit goodsuseunit from t_su_purchase_dtl a left join t_su_purchase h on h.purchaseid = a.purchaseid left join pub_goods gx on gx.goodsid = a.goodsid left join t_busi_units_dtl ux on ux.unitid = a.goodsunitid left join t_busi_units_dtl uy on uy.unitid = a.goodsuseunitid;
create view t_sufee_invoice_gen_vou_v as select a.*, h.invoiceid seqid, h.accmonth accmonth, h.accyear accyear, h.appdate appdate, h.appmanid appmanid, h.autogen autogen, h.billno billno, h.billtypes billtypes, h.busidate busidate, h.buyerid buyerid, h.buyername buyername, h.comebusid comebusid, h.credate credate, h.curtotal curtotal, h.deptid deptid, h.deptname deptname, h.exchange exchange, h.fmid fmid, h.initflag initflag, h.inputmanid inputmanid, h.invoiceno invoiceno, h.invoicetype invoicetype, h.recmode recmode, h.settledate settledate, h.settlemode settlemode, h.summary summary, h.supplyid supplyid, h.supplyname supplyname, h.total total, h.usestatus usestatus, h.voucherflag voucherflag, h.voucherid voucherid, h.voucherno voucherno from t_su_invoice_dtl a left join t_su_invoice h on h.invoiceid = a.invoiceid;
create view t_sys_ext_bind_v as select a.* from t_sys_ext_bind a;
create view t_sys_ext_settle_v as select a.*, l1.accountcode accountcode, l1.accountname accountname, l2.accountcode accountcode2, l2.accountname accountname2 from t_sys_ext_settle a left join t_gl_account l1 on l1.accountid = a.accountid left join t_gl_account l2 on l2.accountid = a.accountid2;
create view t_sys_ext_v as select a.*, l1.typecode typecode from t_sys_ext a left join t_sys_exttype l1 on l1.typeid = a.typeid;
create view t_sys_impexp_v as select a.* from t_sys_impexp_doc a;
create view t_sys_operator_accountset_v as select a.*, l1.accgrpid accgrpid, l1.operatorname operatorname, l2.accountsetname accountsetname from t_sys_operator_accountset a left join t_sys_operator l1 on l1.operatorid = a.operatorid left join t_sys_accountset l2 on l2.accountsetid = a.accountsetid;
create view t_sys_operator_prod_v as select a.*, l1.accgrpid accgrpid, l1.operatorname operatorname, case a.productid when 0 then '基础数据' when 1 then '总账系统' when 2 then '固定资产' when 3 then '出纳管理' when 4 then '报表分析' when 5 then '采购管理' when 6 then '销售管理' when 7 then '应收应付' when 8 then '仓库管理' when 9 then '存货核算' when 11 then '生产管理' when 12 then '管理报表' end productname from t_sys_operator_prod a left join t_sys_operator l1 on l1.operatorid = a.operatorid;
create view t_sys_operator_to_grp_v as select a.*, l1.operatorcode operatorcode, l1.operatorname operatorname, l1.accgrpid accgrpid, l2.groupname groupname from t_sys_operator_to_grp a left join t_sys_operator l1 on l1.operatorid = a.operatorid left join t_sys_operator_grp l2 on l2.grpid = a.grpid;
