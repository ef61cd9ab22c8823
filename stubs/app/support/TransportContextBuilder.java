// Stand-in for the event transport context builder as the database copy names it (a JobBuilder).
package app.support;

public class TransportContextBuilder extends JobBuilder {
}
