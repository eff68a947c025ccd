-- Balance tests: Acme in USD only in March, settled to zero in USD but 5 left in local currency (a group from the journal only);
-- customer 203 settled to zero in February (an opening balance of zero, no activity); an audited bill of org 3, which no partner stands for
INSERT INTO ap_journal (id, org, asstacttype, asstact, currency, bizdate, sourcebilltype, sourcebillid, biztype, billno, payableamt, localpayableamt, estimatedamt, localestimatedamt, prepaidamt, localprepaidamt) VALUES
(30001, 1, 'bd_supplier', 103, 2, '2024-03-20', 'ap_finapbill', 30011, 'finapbill', 'AP-T-1', 50, 355, 0, 0, 0, 0),
(30002, 1, 'bd_supplier', 103, 2, '2024-03-25', 'ap_settlerecord', 30012, 'aparsettle', 'SR-T-1', -50, -350, 0, 0, 0, 0),
(30003, 1, 'bd_customer', 203, 1, '2024-02-10', 'ap_finapbill', 30013, 'finapbill', 'AP-T-2', 100, 100, 0, 0, 0, 0),
(30004, 1, 'bd_customer', 203, 1, '2024-02-12', 'ap_settlerecord', 30014, 'aparsettle', 'SR-T-2', -100, -100, 0, 0, 0, 0);
INSERT INTO ap_finapbill (id, billno, org, asstacttype, asstact, billstatus, bizdate, currency, pricetaxtotal) VALUES
(30015, 'AP3-T-1', 3, 'bd_supplier', 101, 'C', '2024-03-05', 1, 10);
-- April: one adjust row takes Blue Logistics' estimate back to zero
INSERT INTO ap_journal (id, org, asstacttype, asstact, currency, bizdate, sourcebilltype, sourcebillid, biztype, billno, payableamt, localpayableamt, estimatedamt, localestimatedamt, prepaidamt, localprepaidamt) VALUES
(30005, 1, 'bd_supplier', 104, 1, '2024-04-10', 'ap_busbill', 30016, 'busbill', 'AB-T-1', 0, 0, -452, -452, 0, 0);
-- Org 2 offsets 100 of its receivable 7001 from org 1 against its payable 1007 in March
INSERT INTO ar_settlerecord (id, billno, org, settlerelation, settledate, billentity, mainbillid, mainbilltype, mainasstacttype, mainasstactid, maincurrency, basecurrency, totalsettleamt, localtotalsettleamt, creator) VALUES
(30017, 'SR-AR2-T-1', 2, 'arapsettle', '2024-03-20', 'ar_finarbill', 7001, 'ArFin_sal_BT_S', 'bd_customer', 202, 1, 1, 100, 100, 1);
INSERT INTO ar_settlerecord_entry (id, parentid, billid, billtype, e_billentity, asstacttype, asstactid, settleamt, localsettleamt) VALUES
(30018, 30017, 1007, 'ApFin_pur_BT_S', 'ap_finapbill', 'bd_supplier', 102, 100, 100);
-- April: a payment-receipt offset for supplier 101, which the reports leave out without prepayments
INSERT INTO ap_journal (id, org, asstacttype, asstact, currency, bizdate, sourcebilltype, sourcebillid, biztype, billno, payableamt, localpayableamt, estimatedamt, localestimatedamt, prepaidamt, localprepaidamt) VALUES
(30006, 1, 'bd_supplier', 101, 1, '2024-04-15', 'ap_settlerecord', 30019, 'payrecsettle', 'SR-T-3', -500, -500, 0, 0, -500, -500);
-- An unsubmitted (A) write-off of 100 against the estimate 2002
INSERT INTO ap_busbill (id, billno, org, asstacttype, asstact, billtype, billstatus, bizdate, currency, pricetaxtotal, pricetaxtotalbase, isadjust) VALUES
(30023, 'AB-T-2', 1, 'bd_supplier', 104, 303, 'A', '2024-03-20', 1, -100, -100, TRUE);
INSERT INTO ap_busbill_entry (id, parentid, e_srcbillid, e_amount, e_localamt, e_pricetaxtotal, e_pricetaxtotalbase) VALUES
(30024, 30023, 2002, -100, -100, -100, -100);
