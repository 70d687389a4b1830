/*
 * One entry of the task list: an id, a name and an open flag.
 */
package unnamed;

public final class TaskInfo
{
    /**
     * 任务ID
     */
    public int taskId = -1;
    
    /**
     * 任务名称
     */
    public String name;
    
    /**
     * 是否开启
     */
    public boolean open;
}
