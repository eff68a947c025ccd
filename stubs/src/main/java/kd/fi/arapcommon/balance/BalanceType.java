// Replacement for the shared AR/AP module's balance types; not the module's code.
package kd.fi.arapcommon.balance;

/**
 * Which journal rows make up a balance: finance (FIN), business (BUS) or both, with or without
 * prepayments; AR_FIN_RECEIVED is the receivable side.
 */
public enum BalanceType {
    AP_FIN, AP_FIN_PREPAID, AP_BUS, AP_BUS_PREPAID, AP_FIN_BUS, AP_FIN_BUS_PREPAID, AR_FIN_RECEIVED
}
