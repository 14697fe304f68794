// Stand-in for the host IDE's features trainer: how a lesson ended.
package training.util

class LessonEndInfo(val lessonPassed: Boolean, val currentTaskIndex: Int)
