/*
 * Collects tasks on a stack and runs them all at once, then empties it.
 */
package app.task;

import com.alipay.sdk.widget.e_2;

import java.util.Stack;

public class TaskStack {

    public Stack<e_2> tasks = new Stack<>();

    public e_2 pop() {
        return tasks.pop();
    }

    public void push(e_2 task) {
        tasks.push(task);
    }

    public boolean isEmpty() {
        return tasks.isEmpty();
    }


    public void executeAll() {
        if (this.isEmpty()) return;
        // Iterating a Stack goes from bottom to top, so tasks run in push order, not pop order.
        for (e_2 task : tasks) task.a();
        tasks.clear();
    }
}
