-- 1008 and the negative 1009 of supplier 103, both open on 2024-02-29, settle each other on 2024-03-10 (AP self settlement)
INSERT INTO ap_finapbill (id, billno, org, asstacttype, asstact, billtypeid, billstatus, bizdate, bookdate, duedate, createtime, settlestatus, currency, basecurrency, amount, amountbase, tax, pricetaxtotal, pricetaxtotalbase, unsettleamount, unsettleamountbase, isvoucher, iswrittenoff, payorg, creator) VALUES
(1008, 'AP-2402-003', 1, 'bd_supplier', 103, 301, 'C', '2024-02-20', '2024-02-20', '2024-03-21', '2024-02-20 09:00:00', 'settled', 1, 1, 400, 400, 0, 400, 400, 0, 0, FALSE, FALSE, 1, 1),
(1009, 'AP-2402-004', 1, 'bd_supplier', 103, 301, 'C', '2024-02-22', '2024-02-22', '2024-03-23', '2024-02-22 09:00:00', 'settled', 1, 1, -400, -400, 0, -400, -400, 0, 0, FALSE, FALSE, 1, 1);
INSERT INTO ap_settlerecord (id, billno, org, settlerelation, settledate, billentity, mainbillid, mainbilltype, mainasstacttype, mainasstactid, maincurrency, basecurrency, totalsettleamt, localtotalsettleamt, creator) VALUES
(5004, 'SR-2403-003', 1, 'apself', '2024-03-10', 'ap_finapbill', 1008, 'ApFin_pur_BT_S', 'bd_supplier', 103, 1, 1, 400, 400, 1);
INSERT INTO ap_settlerecord_entry (id, parentid, billid, billtype, e_billentity, asstacttype, asstactid, settleamt, localsettleamt) VALUES
(5104, 5004, 1009, 'ApFin_pur_BT_S', 'ap_finapbill', 'bd_supplier', 103, -400, -400);
