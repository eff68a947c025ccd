// Stand-in for the platform's bill operation status; not the platform's code.
package kd.bos.bill;

public enum OperationStatus {
    VIEW
}
