/*
 * A single Function1 whose behaviour is chosen by kind, with target supplying the data each kind
 * works on. The kinds cover element formatting, line building, range substring, continuation
 * resume or release, and guarded exception copying.
 */
package app.support;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

public final class LambdaAdapter extends Lambda implements Function1 {
	 public final int kind;
	   public final Object target;

	   public LambdaAdapter(Object target, int kind) {
	      super(1);
	      this.kind = kind;
	      this.target = target;
	   }

	   @Override
	   public final Object invoke(Object v) {
	      Unit result = Unit.INSTANCE;
	      switch(kind) {
	         case 0:
	            // A collection that lists itself prints a marker instead of its own text.
	            if (v == target) {
	               v = "(this Collection)";
	            } else {
	               v = String.valueOf(v);
	            }

            	return v;
	         case 1: {
	            String line = (String)v;
	            ContextChecks.checkNotNull(line, "line");
		        return DataAccess.append(new StringBuilder(), (String)target, line);
	         }
	         case 2: {
	            IntProgression range = (IntRange)v;
	            ContextChecks.checkNotNull(range, "it");
	            CharSequence sequence = (CharSequence)target;
	            ContextChecks.checkNotNull(sequence, "<this>");
	            // IntRange is inclusive, so the range 2..4 becomes subSequence(2, 5), which is
	            // three characters.
	            return sequence.subSequence(range.getFirst(), range.getLast() + 1).toString();
	         }
	         case 3:	 
	            switch(kind) {
		            case 3:
		               ((SuspendedContinuation)target).resumeWith(result);
		               break;
		            default:
		               ((Releasable)target).release();
		               break;
	            }
	            return result;
	         case 4: {
	            Throwable cause = (Throwable)v;
	            Function1 factory = (Function1)target;
	            Object none = null;
	            Object copy;

	            try {
	               // The copy is kept if its message equals the cause's message or the cause's
	               // toString; otherwise null is returned.
	               Throwable created = (Throwable)factory.invoke(cause);
	               copy = created;
	               // keep the copy only if it carries the original message
	               if (!ContextChecks.areEqual(cause.getMessage(), created.getMessage()) && !ContextChecks.areEqual(created.getMessage(), cause.toString())) {
	                  copy = null;
	               }
	            } catch (Throwable e) {
	               // A factory that throws is captured as a failure value, which is then mapped to
	               // null.
	               copy = ContextChecks.createFailure(e);
	            }

	            return (Throwable)(!(copy instanceof FailureResult) ? copy : none);
	         }
	         default:
	            // Any kind outside 0 to 4 releases target, which must then be Releasable, and
	            // returns Unit.
	            switch(kind) {
	            case 3:
	               ((SuspendedContinuation)target).resumeWith(result);
	               break;
	            default:
	               ((Releasable)target).release();
	               break;
	            }
	            return result;
	      }
	   }
}
