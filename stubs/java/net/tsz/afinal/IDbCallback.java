// Stand-in for the afinal-based database callback net.tsz.afinal.IDbCallback: list is a found
// list, obj a found object (each null where it does not apply).
package net.tsz.afinal;

public interface IDbCallback {
    void over(Object list, Object obj);
}
