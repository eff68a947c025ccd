-- Stand-in for the platform's entity tables (HSQLDB); not the platform's schema.
-- An entity is a table of its name; an entry is table <entity>_<entry> whose parentid holds the header id.
-- A basedata column references its table; a partner column whose entity follows a type column has no reference.

-- Basedata
CREATE TABLE bos_org (id BIGINT PRIMARY KEY, number VARCHAR(50), name VARCHAR(200));
CREATE TABLE bd_currency (id BIGINT PRIMARY KEY, number VARCHAR(50), name VARCHAR(200));
CREATE TABLE bos_user (id BIGINT PRIMARY KEY, number VARCHAR(50), name VARCHAR(200));
CREATE TABLE bd_billtype (id BIGINT PRIMARY KEY, number VARCHAR(50), name VARCHAR(200));
CREATE TABLE gl_booktype (id BIGINT PRIMARY KEY, number VARCHAR(50), name VARCHAR(200), accounttype VARCHAR(10));
CREATE TABLE bd_supplier (id BIGINT PRIMARY KEY, number VARCHAR(50), name VARCHAR(200),
    internalorg BIGINT REFERENCES bos_org(id), createorg BIGINT REFERENCES bos_org(id));
CREATE TABLE bd_customer (id BIGINT PRIMARY KEY, number VARCHAR(50), name VARCHAR(200),
    internalorg BIGINT REFERENCES bos_org(id), createorg BIGINT REFERENCES bos_org(id));

-- Initialisation of the payable and receivable books per organization
CREATE TABLE ap_init (id BIGINT PRIMARY KEY, org BIGINT REFERENCES bos_org(id),
    standardcurrency BIGINT REFERENCES bd_currency(id), startdate DATE, currentdate DATE, isfinishinit BOOLEAN);
CREATE TABLE ar_init (id BIGINT PRIMARY KEY, org BIGINT REFERENCES bos_org(id),
    standardcurrency BIGINT REFERENCES bd_currency(id), startdate DATE, currentdate DATE, isfinishinit BOOLEAN);

-- Finance payable bill and its invoice entries (i_istaxdeduction is the text flag '1'/'0')
CREATE TABLE ap_finapbill (id BIGINT PRIMARY KEY, billno VARCHAR(50), org BIGINT REFERENCES bos_org(id),
    asstacttype VARCHAR(50), asstact BIGINT, billtypeid BIGINT REFERENCES bd_billtype(id), billstatus VARCHAR(10),
    bizdate DATE, bookdate DATE, duedate DATE, createtime TIMESTAMP, settlestatus VARCHAR(20),
    currency BIGINT REFERENCES bd_currency(id), basecurrency BIGINT REFERENCES bd_currency(id), payproperty BIGINT,
    amount DECIMAL(23,10), amountbase DECIMAL(23,10), tax DECIMAL(23,10),
    pricetaxtotal DECIMAL(23,10), pricetaxtotalbase DECIMAL(23,10),
    unsettleamount DECIMAL(23,10), unsettleamountbase DECIMAL(23,10),
    isvoucher BOOLEAN, iswrittenoff BOOLEAN, payorg BIGINT REFERENCES bos_org(id), creator BIGINT REFERENCES bos_user(id));
CREATE TABLE ap_finapbill_inventry (id BIGINT PRIMARY KEY, parentid BIGINT, invid BIGINT,
    i_invoicedate DATE, i_invoicetype VARCHAR(50), i_invoicetypef7 BIGINT, i_invoicecode VARCHAR(50), i_invoiceno VARCHAR(50),
    i_pricetaxtotal DECIMAL(23,10), i_taxrate DECIMAL(23,10), i_tax DECIMAL(23,10), i_amount DECIMAL(23,10),
    i_usedamt DECIMAL(23,10), i_billno VARCHAR(50), i_buyername VARCHAR(200), i_asstactname VARCHAR(200),
    i_remark VARCHAR(500), i_istaxdeduction VARCHAR(1));

-- Business (estimated) payable bill; an adjust bill points at its source bill through e_srcbillid
CREATE TABLE ap_busbill (id BIGINT PRIMARY KEY, billno VARCHAR(50), org BIGINT REFERENCES bos_org(id),
    asstacttype VARCHAR(50), asstact BIGINT, billtype BIGINT REFERENCES bd_billtype(id), billstatus VARCHAR(10),
    bizdate DATE, bookdate DATE, duedate DATE,
    currency BIGINT REFERENCES bd_currency(id), basecurrency BIGINT REFERENCES bd_currency(id), payproperty BIGINT,
    amount DECIMAL(23,10), localamt DECIMAL(23,10), tax DECIMAL(23,10), taxlocamt DECIMAL(23,10),
    pricetaxtotal DECIMAL(23,10), pricetaxtotalbase DECIMAL(23,10),
    unwoffamt DECIMAL(23,10), unwofflocamt DECIMAL(23,10), unwoffnotaxamt DECIMAL(23,10), unwoffnotaxlocamt DECIMAL(23,10),
    isadjust BOOLEAN, payorg BIGINT REFERENCES bos_org(id), creator BIGINT REFERENCES bos_user(id));
CREATE TABLE ap_busbill_entry (id BIGINT PRIMARY KEY, parentid BIGINT, e_srcbillid BIGINT,
    e_amount DECIMAL(23,10), e_localamt DECIMAL(23,10), e_pricetaxtotal DECIMAL(23,10), e_pricetaxtotalbase DECIMAL(23,10));

-- Settlement records (bill types are stored as the bill type number)
CREATE TABLE ap_settlerecord (id BIGINT PRIMARY KEY, billno VARCHAR(50), org BIGINT REFERENCES bos_org(id),
    settlerelation VARCHAR(50), settledate DATE, billentity VARCHAR(50), mainbillid BIGINT, mainbilltype VARCHAR(50),
    mainasstacttype VARCHAR(50), mainasstactid BIGINT,
    maincurrency BIGINT REFERENCES bd_currency(id), basecurrency BIGINT REFERENCES bd_currency(id),
    totalsettleamt DECIMAL(23,10), localtotalsettleamt DECIMAL(23,10), creator BIGINT REFERENCES bos_user(id));
CREATE TABLE ap_settlerecord_entry (id BIGINT PRIMARY KEY, parentid BIGINT, billid BIGINT, billtype VARCHAR(50),
    e_billentity VARCHAR(50), asstacttype VARCHAR(50), asstactid BIGINT, settleamt DECIMAL(23,10), localsettleamt DECIMAL(23,10));
CREATE TABLE ar_settlerecord (id BIGINT PRIMARY KEY, billno VARCHAR(50), org BIGINT REFERENCES bos_org(id),
    settlerelation VARCHAR(50), settledate DATE, billentity VARCHAR(50), mainbillid BIGINT, mainbilltype VARCHAR(50),
    mainasstacttype VARCHAR(50), mainasstactid BIGINT,
    maincurrency BIGINT REFERENCES bd_currency(id), basecurrency BIGINT REFERENCES bd_currency(id),
    totalsettleamt DECIMAL(23,10), localtotalsettleamt DECIMAL(23,10), creator BIGINT REFERENCES bos_user(id));
CREATE TABLE ar_settlerecord_entry (id BIGINT PRIMARY KEY, parentid BIGINT, billid BIGINT, billtype VARCHAR(50),
    e_billentity VARCHAR(50), asstacttype VARCHAR(50), asstactid BIGINT, settleamt DECIMAL(23,10), localsettleamt DECIMAL(23,10));

-- Liquidation
CREATE TABLE ap_liquidation (id BIGINT PRIMARY KEY, billno VARCHAR(50), org BIGINT REFERENCES bos_org(id),
    asstacttype VARCHAR(50), asstact BIGINT, liquidationdate DATE,
    currency BIGINT REFERENCES bd_currency(id), basecurrency BIGINT REFERENCES bd_currency(id),
    liquidationamt DECIMAL(23,10), liquidationlocalamt DECIMAL(23,10), creator BIGINT REFERENCES bos_user(id));

-- Payments and receipts
CREATE TABLE ap_paidbill (id BIGINT PRIMARY KEY, billno VARCHAR(50), org BIGINT REFERENCES bos_org(id),
    asstacttype VARCHAR(50), asstact BIGINT, currency BIGINT REFERENCES bd_currency(id),
    basecurrency BIGINT REFERENCES bd_currency(id), bizdate DATE, billstatus VARCHAR(10),
    actpayamt DECIMAL(23,10), unsettleamount DECIMAL(23,10), unsettleamountbase DECIMAL(23,10));
CREATE TABLE cas_paybill (id BIGINT PRIMARY KEY, billno VARCHAR(50), org BIGINT REFERENCES bos_org(id),
    payeeformid VARCHAR(50), payee BIGINT, currency BIGINT REFERENCES bd_currency(id),
    basecurrency BIGINT REFERENCES bd_currency(id), bizdate DATE, billstatus VARCHAR(10),
    actpayamt DECIMAL(23,10), unsettleamount DECIMAL(23,10), unsettleamountbase DECIMAL(23,10));
CREATE TABLE cas_recbill (id BIGINT PRIMARY KEY, billno VARCHAR(50), org BIGINT REFERENCES bos_org(id),
    payerformid VARCHAR(50), payer BIGINT, currency BIGINT REFERENCES bd_currency(id), bizdate DATE,
    billstatus VARCHAR(10), actrecamt DECIMAL(23,10));

-- Finance receivable bill
CREATE TABLE ar_finarbill (id BIGINT PRIMARY KEY, billno VARCHAR(50), org BIGINT REFERENCES bos_org(id),
    asstacttype VARCHAR(50), asstact BIGINT, currency BIGINT REFERENCES bd_currency(id), billstatus VARCHAR(10),
    bizdate DATE, recamount DECIMAL(23,10), reclocalamt DECIMAL(23,10));

-- Invoices, voucher tracking and vouchers
CREATE TABLE ap_invoice (id BIGINT PRIMARY KEY, billstatus VARCHAR(10), buyertin VARCHAR(50), sellertin VARCHAR(50));
CREATE TABLE ai_daptracker (id BIGINT PRIMARY KEY, sourcebillid BIGINT, voucherid BIGINT);
CREATE TABLE gl_voucher (id BIGINT PRIMARY KEY, billno VARCHAR(50), booktype BIGINT REFERENCES gl_booktype(id));

-- Journals: one row per bill effect on the payable (receivable) balance
CREATE TABLE ap_journal (id BIGINT PRIMARY KEY, org BIGINT REFERENCES bos_org(id), asstacttype VARCHAR(50), asstact BIGINT,
    currency BIGINT REFERENCES bd_currency(id), bizdate DATE, sourcebilltype VARCHAR(50), sourcebillid BIGINT,
    biztype VARCHAR(50), billno VARCHAR(50),
    payableamt DECIMAL(23,10), localpayableamt DECIMAL(23,10), estimatedamt DECIMAL(23,10), localestimatedamt DECIMAL(23,10),
    prepaidamt DECIMAL(23,10), localprepaidamt DECIMAL(23,10));
CREATE TABLE ar_journal (id BIGINT PRIMARY KEY, org BIGINT REFERENCES bos_org(id), asstacttype VARCHAR(50), asstact BIGINT,
    currency BIGINT REFERENCES bd_currency(id), bizdate DATE, sourcebilltype VARCHAR(50), sourcebillid BIGINT,
    biztype VARCHAR(50), billno VARCHAR(50),
    receivableamt DECIMAL(23,10), localreceivableamt DECIMAL(23,10), receivedamt DECIMAL(23,10), localreceivedamt DECIMAL(23,10));
