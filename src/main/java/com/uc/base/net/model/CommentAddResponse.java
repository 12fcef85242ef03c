package com.uc.base.net.model;

import lombok.Data;

/**
 * Answer of the add-comment endpoint: status 1 is success, tips is the server's message to show otherwise.
 */
@Data
public class CommentAddResponse {
    private int status;
    private String tips;
}
