// Stand-in for the host IDE's features trainer: how a lesson was started.
package training.statistic

enum class LessonStartingWay { LEARN_TAB, WELCOME_SCREEN }
