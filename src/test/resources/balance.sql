-- Balance tests: Acme in USD only in March, settled to zero in USD but 5 left in local currency (a group from the journal only);
-- customer 203 settled to zero in February (an opening balance of zero, no activity); an audited bill of org 3, which no partner stands for
INSERT INTO ap_journal (id, org, asstacttype, asstact, currency, bizdate, sourcebilltype, sourcebillid, biztype, billno, payableamt, localpayableamt, estimatedamt, localestimatedamt, prepaidamt, localprepaidamt) VALUES
(30001, 1, 'bd_supplier', 103, 2, '2024-03-20', 'ap_finapbill', 30011, 'finapbill', 'AP-T-1', 50, 355, 0, 0, 0, 0),
(30002, 1, 'bd_supplier', 103, 2, '2024-03-25', 'ap_settlerecord', 30012, 'aparsettle', 'SR-T-1', -50, -350, 0, 0, 0, 0),
(30003, 1, 'bd_customer', 203, 1, '2024-02-10', 'ap_finapbill', 30013, 'finapbill', 'AP-T-2', 100, 100, 0, 0, 0, 0),
(30004, 1, 'bd_customer', 203, 1, '2024-02-12', 'ap_settlerecord', 30014, 'aparsettle', 'SR-T-2', -100, -100, 0, 0, 0, 0);
INSERT INTO ap_finapbill (id, billno, org, asstacttype, asstact, billstatus, bizdate, currency, pricetaxtotal) VALUES
(30015, 'AP3-T-1', 3, 'bd_supplier', 101, 'C', '2024-03-05', 1, 10);
