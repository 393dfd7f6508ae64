// Stand-in for the IDE host API's action event: the data context, the presentation and the place.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;

public class AnActionEvent {
  private final DataContext dataContext;
  private final Presentation presentation;
  private final String place;
  private boolean injectedContext;

  public AnActionEvent(DataContext dataContext, Presentation presentation, String place) {
    this.dataContext = dataContext;
    this.presentation = presentation;
    this.place = place;
  }

  public AnActionEvent(java.awt.event.InputEvent event, DataContext dataContext, String place, Presentation presentation, ActionManager manager, int modifiers) {
    this(dataContext, presentation, place);
  }

  public DataContext getDataContext() { return dataContext; }
  public Presentation getPresentation() { return presentation; }
  public String getPlace() { return place; }
  public Project getProject() { return CommonDataKeys.PROJECT.getData(dataContext); }
  public <T> T getData(DataKey<T> key) { return key.getData(dataContext); }

  public boolean isInInjectedContext() { return injectedContext; }
  public void setInjectedContext(boolean worksInInjected) { injectedContext = worksInInjected; }

  public static AnActionEvent createFromAnAction(AnAction action, java.awt.event.InputEvent event, String place, DataContext dataContext) {
    return new AnActionEvent(dataContext, action.getTemplatePresentation().copy(), place);
  }

  public static AnActionEvent createFromDataContext(String place, Presentation presentation, DataContext dataContext) {
    return new AnActionEvent(dataContext, presentation == null ? new Presentation() : presentation, place);
  }
}
