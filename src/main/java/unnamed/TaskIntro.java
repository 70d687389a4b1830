package unnamed;

/**
 * 任务引子实体类
 */
public final class TaskIntro
{
    /**
     * 引子ID
     */
    public int introId;
    
    /**
     * 引子内容
     */
    public String text;
}
