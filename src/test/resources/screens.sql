-- Test-only bills: 20001 to customer Acme and 20002 to an organization (a type the report leaves out unless chosen),
-- both with an 'electronic' invoice; 20003 org 2's March payable to supplier 102 (stands for org 1).
INSERT INTO ap_finapbill (id, billno, org, asstacttype, asstact, billstatus, bizdate, currency, pricetaxtotal, isvoucher) VALUES
(20001, 'T-CUS', 1, 'bd_customer', 203, 'C', '2024-02-10', 1, 100, FALSE),
(20002, 'T-ORG', 1, 'bos_org', 2, 'C', '2024-02-11', 1, 100, FALSE),
(20003, 'T-ORG2', 2, 'bd_supplier', 102, 'C', '2024-03-20', 1, 100, FALSE);
INSERT INTO ap_finapbill_inventry (id, parentid, i_invoicedate, i_invoicetype, i_pricetaxtotal, i_tax, i_amount) VALUES
(20101, 20001, '2024-02-10', 'electronic', 100, 0, 100),
(20102, 20002, '2024-02-11', 'electronic', 100, 0, 100);
