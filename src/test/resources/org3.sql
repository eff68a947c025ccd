-- Supplier 105 stands for org 3, which owes org 2 500 from February
INSERT INTO bd_supplier (id, number, name, internalorg, createorg) VALUES
(105, 'S105', 'East Branch', 3, 2);
INSERT INTO ap_journal (id, org, asstacttype, asstact, currency, bizdate, sourcebilltype, sourcebillid, biztype, billno, payableamt, localpayableamt, estimatedamt, localestimatedamt, prepaidamt, localprepaidamt) VALUES
(30021, 3, 'bd_supplier', 101, 1, '2024-02-20', 'ap_finapbill', 30022, 'finapbill', 'AP3-T-0', 500, 500, 0, 0, 0, 0);
