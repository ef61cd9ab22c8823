// Stand-in for the Play Core task that unlinks a service connection's death recipient.
package app.support;

public class DeathRecipientHolder {
    public final Object holder;

    public DeathRecipientHolder(ServiceConnectionHolder holder) {
        this.holder = holder;
    }
}
