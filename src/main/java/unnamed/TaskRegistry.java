/*
 * Keeps two kinds of task state in static storage. The tasks array is filled by loadTasks from a
 * text resource and holds each task's name and open flag; enable, disable and isEnabled change or
 * read that flag by linear search. Separately, register creates record objects with a done flag,
 * filing ids up to 99 in one Vector and larger ids in another, and find, markDone and contains
 * search those records. loadIntros fills the intro texts that getIntro reads until clearIntros
 * drops them.
 */
package unnamed;

import java.util.Vector;

public final class TaskRegistry
{
    /**
     * 任务列表
     */
    public static TaskInfo[] tasks;
    
    /**
     * 任务介绍
     */
    private static TaskIntro[] intros;
    
    /**
     * 低id任务记录
     */
    public static Vector lowIdRecords = new Vector();
    
    /**
     * 高id任务记录
     */
    public static Vector highIdRecords = new Vector();
    
    /**
     * Each instance is one record in lowIdRecords or highIdRecords; -1 marks no id.
     */
    public int recordId = -1;
    
    public boolean done;

    public TaskRegistry(int id)
    {
        recordId = id;
        done = false;
    }
    /**
     * 注册任务
     */
    public static void register(int id)
    {
    	// An id of -1 is ignored. Registering the same id twice adds a second record, and find
    	// returns the earlier one.
    	if (id == -1)
            return;
        TaskRegistry record = new TaskRegistry(id);
        // Every id of 99 or less, including negatives other than -1, goes into lowIdRecords.
        if (id <= 99)
            lowIdRecords.addElement(record);
        else
            highIdRecords.addElement(record);
    }
    
    /**
     * 寻找任务
     */
    public static TaskRegistry find(int id)
    {
        if (id == -1)
            return null;
        TaskRegistry r = null;
        if (id <= 99)
        {
            for (int i = 0, size = lowIdRecords.size(); i < size; i++)
            {
                r = (TaskRegistry)lowIdRecords.elementAt(i);
                if (r.recordId == id)
                    return r;
            }
        }
        else
        {
            for (int i = 0, size = highIdRecords.size(); i < size; i++)
            {
                r = (TaskRegistry) highIdRecords.elementAt(i);
                if (r.recordId == id)
                    return r;
            }
        }
        return null;
    }

    /**
     * 开启任务
     * @param recordId 任务id
     */
    public static void enable(int recordId)
    {
        // Needs loadTasks to have run. Only the first task with a matching id changes, and an
        // unknown id does nothing.
        for (int i = 0; i < tasks.length; i++)
        {
            if (tasks[i].taskId == recordId)
            {
                tasks[i].open = true;
                return;
            }
        }
    }
    
    /**
     * 关闭任务
     */
    public static void disable(int recordId)
    {
        for (int i = 0; i < tasks.length; i++)
        {
            if (tasks[i].taskId == recordId)
            {
                tasks[i].open = false;
                return;
            }
        }

    }
    
    /**
     * 任务是否开启
     */
    public static boolean isEnabled(int recordId)
    {
        // Returns false for an id that is not in the list.
        for (int i = 0; i < tasks.length; i++)
        {
            if (tasks[i].taskId == recordId)
                return tasks[i].open;
        }
        return false;
    }

    /**
     * 设置任务是否完成
     */
    public static void markDone(int recordId)
    {
        // Unlike find, searches both Vectors whatever the id's range.
        if (recordId == -1)
            return;
        TaskRegistry r = null;
        for (int i = 0, size = lowIdRecords.size(); i < size; i++)
        {
            r = (TaskRegistry) lowIdRecords.elementAt(i);
            if (r.recordId == recordId)
            {
                r.done = true;
                return;
            }
        }
        for (int i = 0, size = highIdRecords.size(); i < size; i++)
        {
            r = (TaskRegistry) highIdRecords.elementAt(i);
            if (r.recordId == recordId)
            {
                r.done = true;
                return;
            }
        }
    }

    /**
     * 任务记录中是否包含此任务
     */
    public static boolean contains(int recordId)
    {
        // Checks both Vectors in turn; -1 is not treated specially, but register never stores it.
        TaskRegistry r = null;
        for (int i = 0, size = lowIdRecords.size(); i < size; i++)
        {
            r = (TaskRegistry) lowIdRecords.elementAt(i);
            if (r.recordId == recordId)
                return true;
        }
        for (int i = 0, size = highIdRecords.size(); i < size; i++)
        {
            r = (TaskRegistry) highIdRecords.elementAt(i);
            if (r.recordId == recordId)
                return true;
        }
        return false;
    }
    
    /**
     * 获取所有已开启的任务ID
     */
    public static int[] getEnabledIds()
    {
    	if(tasks == null || tasks.length <= 0){
    		return new int[0];
    	}
    	
    	// Open ids are held as strings and parsed back, which keeps them in list order: open tasks
    	// 3 and 7 give {3, 7}.
    	final Vector v = new Vector();
    	for (int i=0; i<tasks.length; i++) {
    		if (tasks[i].open) {
    			v.addElement(tasks[i].taskId+"");
    		}
    	}
    	
    	final int[] ids = new int[v.size()];
    	for (int i=0; i<ids.length; i++) {
    		ids[i] = Integer.parseInt( (String)v.elementAt(i) );
    	}
    	
    	return ids;
    }
    
    /**
     * 通过ID获取任务名称
     */
    public static String getTaskName(int id)
    {
        // Returns an empty string when the list is not loaded or no task has the id.
        String name = "";
        if (tasks == null || tasks.length <= 0)
            return name;
        for (int i = 0; i < tasks.length; i++)
        {
            if (tasks[i].taskId == id)
            {
                name = tasks[i].name;
                return name;
            }
        }
        return name;
    }
    
    /**
     * 加载任务列表
     */
    public static void loadTasks()
    {
        // The file has an @count line, then one line per task starting with "@task|" that holds
        // @id, @isOpen and @name fields separated by '|'.
        final String url = "/provide/taskList.txt";
        final String content = Draw.readText(url);
        String countText = Draw.extractValue(content, "@count", "\r\n");
        // Without a count, tasks keeps its previous value, which is null on the first load.
        if(countText == null || countText.equals(""))
        	return;
        final int count = Integer.parseInt(countText);
        tasks = new TaskInfo[count];
        int start = 0;
        int end = 0;
        for(int i=0; i<count; i++)
        {
            // Each search starts from the end of the previous line, so tasks are read in file
            // order and the count must not exceed the number of task lines.
            start = content.indexOf("@task|", end);
            end = content.indexOf("\r\n", start);
            String task = content.substring(start + 1, end);
            final int taskId = Integer.parseInt(Draw.extractValue(task, "@id", "|"));
            final String openText = Draw.extractValue(task, "@isOpen", "|");
            boolean open = false;
            // Only the exact text "true" opens a task; a missing or other value leaves it closed.
            if(openText != null && !openText.equals(""))
            {
                if(openText.equals("true"))
                    open = true;
            }
            final String name = Draw.extractValue(task, "@name", "|");
            tasks[i] = new TaskInfo();
            tasks[i].taskId = taskId;
            tasks[i].name = name;
            tasks[i].open = open;
        }
    }
    
    /**
     * 加载引子内容
     */
    public static void loadIntros()
    {
    	// Same layout as the task list, with lines starting with "@intro|" that hold @id and
    	// @intro fields.
    	final String url = "/provide/taskIntro.txt";
    	final String content = Draw.readText(url);
    	String countText = Draw.extractValue(content, "@count", "\r\n");
    	if(countText == null || countText.equals("")){
    		return;
    	}else{
    		final int count = Integer.parseInt(countText);
    		intros = new TaskIntro[count];
    		int start = 0;
    		int end = 0;
    		for(int i=0; i<count; i++)
    		{
    			start = content.indexOf("@intro|", end);
    			end = content.indexOf("\r\n", start);
    			String introStr = content.substring(start + 1, end);
    			final int introId = Integer.parseInt(Draw.extractValue(introStr, "@id", "|"));
    			final String intro = Draw.extractValue(introStr, "@intro", "|");
    			intros[i] = new TaskIntro();
    			intros[i].introId = introId;
    			intros[i].text = intro;
    		}
    	}
    }
    
    /**
     * 获取引子字符串
     */
    public static String getIntro(int id)
    {
        // intros is null before loadIntros and after clearIntros, and the loop then throws; an
        // unknown id returns an empty string.
        for (int i = 0; i < intros.length; i++)
        {
        	if (intros[i].introId == id){
                return intros[i].text;
        	}
        }
       return "";
    }
    
    /**
     * 清除引子字符串数组
     */
    public static void clearIntros()
    {
    	// Called by ImageAssets.releaseBattleImages; loadIntros must run again before getIntro is
    	// used.
    	intros = null;
    }
}
