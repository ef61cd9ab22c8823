// Stand-in for the Play Core clock of the asset pack copies: a part passed through the dependency
// graph; the copies use none of its members.
package app.support;

public class Clock {
}
