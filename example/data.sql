-- Example data set: two group companies (orgs 1 and 2) that trade with each other and two outside suppliers,
-- Acme (also a customer) and Blue Logistics; the books run from 2024-01-01 and stand at 2024-03-01.
-- Journal biztype codes: bills finapbill, busbill, paybill, paidbill, finarbill, recbill; settlements use the settle relation.
-- A payment settlement record has the payable bill as its main bill and the payment in its entry.

-- Organizations (org 3 is not initialized), currencies, user
INSERT INTO bos_org (id, number, name) VALUES
(1, 'ORG01', 'North Trading Co.'),
(2, 'ORG02', 'South Manufacturing Co.'),
(3, 'ORG03', 'East Branch');
INSERT INTO bd_currency (id, number, name) VALUES
(1, 'CNY', 'Renminbi'),
(2, 'USD', 'US Dollar');
INSERT INTO bos_user (id, number, name) VALUES
(1, 'admin', 'Administrator');

-- Partners: 101/201 stand for org 2 (created by org 1), 102/202 stand for org 1 (created by org 2); 103/203 Acme, 104 Blue Logistics
INSERT INTO bd_supplier (id, number, name, internalorg, createorg) VALUES
(101, 'S101', 'South Manufacturing Co.', 2, 1),
(102, 'S102', 'North Trading Co.', 1, 2),
(103, 'S103', 'Acme Parts Ltd.', NULL, 1),
(104, 'S104', 'Blue Logistics Ltd.', NULL, 1);
INSERT INTO bd_customer (id, number, name, internalorg, createorg) VALUES
(201, 'C201', 'South Manufacturing Co.', 2, 1),
(202, 'C202', 'North Trading Co.', 1, 2),
(203, 'C203', 'Acme Parts Ltd.', NULL, 1);

-- Book types and bill types (settle records store the bill type number)
INSERT INTO gl_booktype (id, number, name, accounttype) VALUES
(1, 'BT01', 'Main book', '1'),
(2, 'BT02', 'Management book', '2');
INSERT INTO bd_billtype (id, number, name) VALUES
(301, 'ApFin_pur_BT_S', 'Purchase payable'),
(302, 'ApFin_other_BT_S', 'Other payable'),
(303, 'ApBus_pur_BT_S', 'Purchase estimate');

-- Initialisation: orgs 1 and 2 finished, org 3 not
INSERT INTO ap_init (id, org, standardcurrency, startdate, currentdate, isfinishinit) VALUES
(1, 1, 1, '2024-01-01', '2024-03-01', TRUE),
(2, 2, 1, '2024-01-01', '2024-03-01', TRUE),
(3, 3, 1, '2024-01-01', '2024-01-01', FALSE);
INSERT INTO ar_init (id, org, standardcurrency, startdate, currentdate, isfinishinit) VALUES
(1, 1, 1, '2024-01-01', '2024-03-01', TRUE),
(2, 2, 1, '2024-01-01', '2024-03-01', TRUE),
(3, 3, 1, '2024-01-01', '2024-01-01', FALSE);

-- Finance payables: 1001 settled in March (after a February cut-off), 1002/1003 part settled, 1004 in USD,
-- 1005 to org 2 in March, 1006 unaudited (B), 1007 org 2's payable to org 1
INSERT INTO ap_finapbill (id, billno, org, asstacttype, asstact, billtypeid, billstatus, bizdate, bookdate, duedate, createtime, settlestatus, currency, basecurrency, amount, amountbase, tax, pricetaxtotal, pricetaxtotalbase, unsettleamount, unsettleamountbase, isvoucher, iswrittenoff, payorg, creator) VALUES
(1001, 'AP-2401-001', 1, 'bd_supplier', 103, 301, 'C', '2024-01-10', '2024-01-10', '2024-02-09', '2024-01-10 09:00:00', 'settled', 1, 1, 1000, 1000, 130, 1130, 1130, 0, 0, TRUE, FALSE, 1, 1),
(1002, 'AP-2401-002', 1, 'bd_supplier', 101, 301, 'C', '2024-01-20', '2024-01-20', '2024-02-19', '2024-01-20 09:00:00', 'partsettle', 1, 1, 2000, 2000, 260, 2260, 2260, 1260, 1260, TRUE, FALSE, 1, 1),
(1003, 'AP-2402-001', 1, 'bd_supplier', 103, 301, 'C', '2024-02-05', '2024-02-05', '2024-03-06', '2024-02-05 09:00:00', 'partsettle', 1, 1, 500, 500, 65, 565, 565, 265, 265, FALSE, FALSE, 1, 1),
(1004, 'AP-2402-002', 1, 'bd_supplier', 104, 302, 'C', '2024-02-18', '2024-02-18', '2024-04-18', '2024-02-18 09:00:00', 'unsettle', 2, 1, 100, 710, 13, 113, 802.3, 113, 802.3, FALSE, FALSE, 1, 1),
(1005, 'AP-2403-001', 1, 'bd_supplier', 101, 301, 'C', '2024-03-08', '2024-03-08', '2024-04-07', '2024-03-08 09:00:00', 'unsettle', 1, 1, 3000, 3000, 390, 3390, 3390, 3390, 3390, TRUE, FALSE, 1, 1),
(1006, 'AP-2403-002', 1, 'bd_supplier', 103, 301, 'B', '2024-03-15', '2024-03-15', NULL, '2024-03-15 09:00:00', 'unsettle', 1, 1, 200, 200, 26, 226, 226, 226, 226, FALSE, FALSE, 1, 1),
(1007, 'AP2-2402-001', 2, 'bd_supplier', 102, 301, 'C', '2024-02-10', '2024-02-10', '2024-03-11', '2024-02-10 09:00:00', 'unsettle', 1, 1, 1500, 1500, 195, 1695, 1695, 1695, 1695, FALSE, FALSE, 2, 1);

-- Invoice entries of the finance payables (1005 has two invoices) and the invoices
INSERT INTO ap_finapbill_inventry (id, parentid, invid, i_invoicedate, i_invoicetype, i_invoicetypef7, i_invoicecode, i_invoiceno, i_pricetaxtotal, i_taxrate, i_tax, i_amount, i_usedamt, i_billno, i_buyername, i_asstactname, i_remark, i_istaxdeduction) VALUES
(1101, 1001, 1201, '2024-01-10', 'special', 1, '3100241130', '00010001', 1130, 13, 130, 1000, 1130, 'INV-0001', 'North Trading Co.', 'Acme Parts Ltd.', 'Bearings', '1'),
(1102, 1002, 1202, '2024-01-20', 'special', 1, '3100241130', '00010002', 2260, 13, 260, 2000, 2260, 'INV-0002', 'North Trading Co.', 'South Manufacturing Co.', 'Castings', '1'),
(1103, 1003, 1203, '2024-02-05', 'normal', 2, '3100242130', '00020001', 565, 13, 65, 500, 565, 'INV-0003', 'North Trading Co.', 'Acme Parts Ltd.', 'Tools', '0'),
(1104, 1005, 1204, '2024-03-08', 'special', 1, '3100241130', '00010003', 2260, 13, 260, 2000, 2260, 'INV-0004', 'North Trading Co.', 'South Manufacturing Co.', 'Castings', '1'),
(1105, 1005, 1205, '2024-03-09', 'special', 1, '3100241130', '00010004', 1130, 13, 130, 1000, 1130, 'INV-0005', 'North Trading Co.', 'South Manufacturing Co.', 'Moulds', '1'),
(1106, 1006, 1206, '2024-03-15', 'normal', 2, '3100242130', '00020002', 226, 13, 26, 200, 0, 'INV-0006', 'North Trading Co.', 'Acme Parts Ltd.', 'Spare parts', '0');
INSERT INTO ap_invoice (id, billstatus, buyertin, sellertin) VALUES
(1201, 'C', '91310000NORTH01', '91310000ACME001'),
(1202, 'C', '91310000NORTH01', '91320000SOUTH02'),
(1203, 'C', '91310000NORTH01', '91310000ACME001'),
(1204, 'C', '91310000NORTH01', '91320000SOUTH02'),
(1205, 'C', '91310000NORTH01', '91320000SOUTH02'),
(1206, 'A', '91310000NORTH01', '91310000ACME001');

-- Voucher tracking: 1002 has a voucher in the main book (1402) and one in the management book (1403)
INSERT INTO gl_voucher (id, billno, booktype) VALUES
(1401, 'GL-2401-0001', 1),
(1402, 'GL-2401-0002', 1),
(1403, 'MG-2401-0001', 2),
(1404, 'GL-2403-0001', 1);
INSERT INTO ai_daptracker (id, sourcebillid, voucherid) VALUES
(1301, 1001, 1401),
(1302, 1002, 1402),
(1303, 1002, 1403),
(1304, 1005, 1404);

-- Estimated payables: 2001 fully written off by the adjust bill 2003 in March, 2002 open
INSERT INTO ap_busbill (id, billno, org, asstacttype, asstact, billtype, billstatus, bizdate, bookdate, duedate, currency, basecurrency, amount, localamt, tax, taxlocamt, pricetaxtotal, pricetaxtotalbase, unwoffamt, unwofflocamt, unwoffnotaxamt, unwoffnotaxlocamt, isadjust, payorg, creator) VALUES
(2001, 'AB-2401-001', 1, 'bd_supplier', 103, 303, 'C', '2024-01-25', '2024-01-25', '2024-02-24', 1, 1, 800, 800, 104, 104, 904, 904, 0, 0, 0, 0, FALSE, 1, 1),
(2002, 'AB-2402-001', 1, 'bd_supplier', 104, 303, 'C', '2024-02-20', '2024-02-20', '2024-03-21', 1, 1, 400, 400, 52, 52, 452, 452, 452, 452, 400, 400, FALSE, 1, 1),
(2003, 'AB-2403-001', 1, 'bd_supplier', 103, 303, 'C', '2024-03-10', '2024-03-10', NULL, 1, 1, -800, -800, -104, -104, -904, -904, 0, 0, 0, 0, TRUE, 1, 1);
INSERT INTO ap_busbill_entry (id, parentid, e_srcbillid, e_amount, e_localamt, e_pricetaxtotal, e_pricetaxtotalbase) VALUES
(2101, 2001, NULL, 800, 800, 904, 904),
(2102, 2002, NULL, 400, 400, 452, 452),
(2103, 2003, 2001, -800, -800, -904, -904);

-- Payments: 6001 settled against 1002 in February, 6002 an open prepayment to org 2, 6501 paid bill part settled against 1003 in March
INSERT INTO cas_paybill (id, billno, org, payeeformid, payee, currency, basecurrency, bizdate, billstatus, actpayamt, unsettleamount, unsettleamountbase) VALUES
(6001, 'PAY-2402-001', 1, 'bd_supplier', 101, 1, 1, '2024-02-15', 'D', 1000, 0, 0),
(6002, 'PAY-2403-001', 1, 'bd_supplier', 101, 1, 1, '2024-03-12', 'D', 1000, 1000, 1000);
INSERT INTO ap_paidbill (id, billno, org, asstacttype, asstact, currency, basecurrency, bizdate, billstatus, actpayamt, unsettleamount, unsettleamountbase) VALUES
(6501, 'PD-2402-001', 1, 'bd_supplier', 103, 1, 1, '2024-02-01', 'C', 500, 200, 200);

-- Settlement records: 5001 payment 6001 against 1002; 5002 1001 offset against Acme's receivable 7003;
-- 5003 paid bill 6501 against 1003; 5501 (receivable side) 7003 against the rest of 1001
INSERT INTO ap_settlerecord (id, billno, org, settlerelation, settledate, billentity, mainbillid, mainbilltype, mainasstacttype, mainasstactid, maincurrency, basecurrency, totalsettleamt, localtotalsettleamt, creator) VALUES
(5001, 'SR-2402-001', 1, 'appaysettle', '2024-02-15', 'ap_finapbill', 1002, 'ApFin_pur_BT_S', 'bd_supplier', 101, 1, 1, 1000, 1000, 1),
(5002, 'SR-2403-001', 1, 'aparsettle', '2024-03-05', 'ap_finapbill', 1001, 'ApFin_pur_BT_S', 'bd_supplier', 103, 1, 1, 930, 930, 1),
(5003, 'SR-2403-002', 1, 'appaysettle', '2024-03-18', 'ap_finapbill', 1003, 'ApFin_pur_BT_S', 'bd_supplier', 103, 1, 1, 300, 300, 1);
INSERT INTO ap_settlerecord_entry (id, parentid, billid, billtype, e_billentity, asstacttype, asstactid, settleamt, localsettleamt) VALUES
(5101, 5001, 6001, 'cas_paybill', 'cas_paybill', 'bd_supplier', 101, 1000, 1000),
(5102, 5002, 7003, 'ArFin_sal_BT_S', 'ar_finarbill', 'bd_customer', 203, 930, 930),
(5103, 5003, 6501, 'ap_paidbill', 'ap_paidbill', 'bd_supplier', 103, 300, 300);
INSERT INTO ar_settlerecord (id, billno, org, settlerelation, settledate, billentity, mainbillid, mainbilltype, mainasstacttype, mainasstactid, maincurrency, basecurrency, totalsettleamt, localtotalsettleamt, creator) VALUES
(5501, 'SR-AR-2403-001', 1, 'arapsettle', '2024-03-06', 'ar_finarbill', 7003, 'ArFin_sal_BT_S', 'bd_customer', 203, 1, 1, 200, 200, 1);
INSERT INTO ar_settlerecord_entry (id, parentid, billid, billtype, e_billentity, asstacttype, asstactid, settleamt, localsettleamt) VALUES
(5601, 5501, 1001, 'ApFin_pur_BT_S', 'ap_finapbill', 'bd_supplier', 103, 200, 200);

-- Liquidation
INSERT INTO ap_liquidation (id, billno, org, asstacttype, asstact, liquidationdate, currency, basecurrency, liquidationamt, liquidationlocalamt, creator) VALUES
(9001, 'LQ-2403-001', 1, 'bd_supplier', 103, '2024-03-22', 1, 1, 100, 100, 1);

-- Receivables and receipts: org 2's side of 1002/1005 (7000, 7001, receipts 8000/8001) plus 7002 that org 1 has not booked;
-- 7003 org 1's receivable from Acme
INSERT INTO ar_finarbill (id, billno, org, asstacttype, asstact, currency, billstatus, bizdate, recamount, reclocalamt) VALUES
(7000, 'AR2-2401-001', 2, 'bd_customer', 202, 1, 'C', '2024-01-20', 2260, 2260),
(7001, 'AR2-2403-001', 2, 'bd_customer', 202, 1, 'C', '2024-03-08', 3390, 3390),
(7002, 'AR2-2403-002', 2, 'bd_customer', 202, 1, 'C', '2024-03-28', 226, 226),
(7003, 'AR-2402-001', 1, 'bd_customer', 203, 1, 'C', '2024-02-25', 1130, 1130);
INSERT INTO cas_recbill (id, billno, org, payerformid, payer, currency, bizdate, billstatus, actrecamt) VALUES
(8000, 'REC2-2402-001', 2, 'bd_customer', 202, 1, '2024-02-15', 'D', 1000),
(8001, 'REC2-2403-001', 2, 'bd_customer', 202, 1, '2024-03-13', 'D', 1000);

-- Payable journal of org 1 before 2024-03-01 (opening balance)
INSERT INTO ap_journal (id, org, asstacttype, asstact, currency, bizdate, sourcebilltype, sourcebillid, biztype, billno, payableamt, localpayableamt, estimatedamt, localestimatedamt, prepaidamt, localprepaidamt) VALUES
(10001, 1, 'bd_supplier', 103, 1, '2024-01-10', 'ap_finapbill', 1001, 'finapbill', 'AP-2401-001', 1130, 1130, 0, 0, 0, 0),
(10002, 1, 'bd_supplier', 101, 1, '2024-01-20', 'ap_finapbill', 1002, 'finapbill', 'AP-2401-002', 2260, 2260, 0, 0, 0, 0),
(10003, 1, 'bd_supplier', 103, 1, '2024-01-25', 'ap_busbill', 2001, 'busbill', 'AB-2401-001', 0, 0, 904, 904, 0, 0),
(10004, 1, 'bd_supplier', 103, 1, '2024-02-01', 'ap_paidbill', 6501, 'paidbill', 'PD-2402-001', 0, 0, 0, 0, 500, 500),
(10005, 1, 'bd_supplier', 103, 1, '2024-02-05', 'ap_finapbill', 1003, 'finapbill', 'AP-2402-001', 565, 565, 0, 0, 0, 0),
(10006, 1, 'bd_supplier', 101, 1, '2024-02-15', 'cas_paybill', 6001, 'paybill', 'PAY-2402-001', 0, 0, 0, 0, 1000, 1000),
(10007, 1, 'bd_supplier', 101, 1, '2024-02-15', 'ap_settlerecord', 5001, 'appaysettle', 'SR-2402-001', -1000, -1000, 0, 0, -1000, -1000),
(10008, 1, 'bd_supplier', 104, 2, '2024-02-18', 'ap_finapbill', 1004, 'finapbill', 'AP-2402-002', 113, 802.3, 0, 0, 0, 0),
(10009, 1, 'bd_supplier', 104, 1, '2024-02-20', 'ap_busbill', 2002, 'busbill', 'AB-2402-001', 0, 0, 452, 452, 0, 0);

-- Payable journal of org 1 in March
INSERT INTO ap_journal (id, org, asstacttype, asstact, currency, bizdate, sourcebilltype, sourcebillid, biztype, billno, payableamt, localpayableamt, estimatedamt, localestimatedamt, prepaidamt, localprepaidamt) VALUES
(10010, 1, 'bd_supplier', 103, 1, '2024-03-05', 'ap_settlerecord', 5002, 'aparsettle', 'SR-2403-001', -930, -930, 0, 0, 0, 0),
(10011, 1, 'bd_supplier', 103, 1, '2024-03-06', 'ar_settlerecord', 5501, 'arapsettle', 'SR-AR-2403-001', -200, -200, 0, 0, 0, 0),
(10012, 1, 'bd_supplier', 101, 1, '2024-03-08', 'ap_finapbill', 1005, 'finapbill', 'AP-2403-001', 3390, 3390, 0, 0, 0, 0),
(10013, 1, 'bd_supplier', 103, 1, '2024-03-10', 'ap_busbill', 2003, 'busbill', 'AB-2403-001', 0, 0, -904, -904, 0, 0),
(10014, 1, 'bd_supplier', 101, 1, '2024-03-12', 'cas_paybill', 6002, 'paybill', 'PAY-2403-001', 0, 0, 0, 0, 1000, 1000),
(10015, 1, 'bd_supplier', 103, 1, '2024-03-18', 'ap_settlerecord', 5003, 'appaysettle', 'SR-2403-002', -300, -300, 0, 0, -300, -300);

-- Payable journal of org 2
INSERT INTO ap_journal (id, org, asstacttype, asstact, currency, bizdate, sourcebilltype, sourcebillid, biztype, billno, payableamt, localpayableamt, estimatedamt, localestimatedamt, prepaidamt, localprepaidamt) VALUES
(10020, 2, 'bd_supplier', 102, 1, '2024-02-10', 'ap_finapbill', 1007, 'finapbill', 'AP2-2402-001', 1695, 1695, 0, 0, 0, 0);

-- Receivable journal of org 2 (customer 202 stands for org 1)
INSERT INTO ar_journal (id, org, asstacttype, asstact, currency, bizdate, sourcebilltype, sourcebillid, biztype, billno, receivableamt, localreceivableamt, receivedamt, localreceivedamt) VALUES
(10101, 2, 'bd_customer', 202, 1, '2024-01-20', 'ar_finarbill', 7000, 'finarbill', 'AR2-2401-001', 2260, 2260, 0, 0),
(10102, 2, 'bd_customer', 202, 1, '2024-02-15', 'cas_recbill', 8000, 'recbill', 'REC2-2402-001', 0, 0, 1000, 1000),
(10103, 2, 'bd_customer', 202, 1, '2024-03-08', 'ar_finarbill', 7001, 'finarbill', 'AR2-2403-001', 3390, 3390, 0, 0),
(10104, 2, 'bd_customer', 202, 1, '2024-03-13', 'cas_recbill', 8001, 'recbill', 'REC2-2403-001', 0, 0, 1000, 1000),
(10105, 2, 'bd_customer', 202, 1, '2024-03-28', 'ar_finarbill', 7002, 'finarbill', 'AR2-2403-002', 226, 226, 0, 0);
