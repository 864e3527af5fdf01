// Stand-in for androidx.lifecycle's MethodCallsLogger: a(name, type) is true only the first time a
// method is called for that type of call within one event.
package androidx.lifecycle;

import java.util.HashMap;
import java.util.Map;

public class n {
    private final Map<String, Integer> calledMethods = new HashMap<>();

    public boolean a(String name, int type) {
        Integer mask = calledMethods.get(name);
        int previous = mask == null ? 0 : mask;
        calledMethods.put(name, previous | type);
        return (previous & type) == 0;
    }
}
