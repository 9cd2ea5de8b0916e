package com.brivelix;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import javax.ejb.EJBException;
import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.BytesMessage;
import javax.jms.Message;
import javax.jms.MessageEOFException;
import javax.jms.MessageListener;
import javax.jms.TextMessage;

public class MessageBean implements MessageDrivenBean, MessageListener {

	 transient protected MessageDrivenContext mdc;

	 
     public MessageBean() {
    	 
    	
     }

     public   void ejbCreate() {
    	 
    	 System.out.println("In EJB Create.....");
      }

     public  void ejbRemove() throws EJBException {
    	 
    	 System.out.println("In EJB Remove.....");

     }

     public  void setMessageDrivenContext(MessageDrivenContext mdc ) throws EJBException {

    	 System.out.println("In EJB setMessageDrivenBean.....");
    	 // Kept so onMessage can mark the container transaction for rollback.
    	 this.mdc=mdc;
     }

     public void onMessage(Message message) 
     {

			try
			
			{
				 if(message instanceof TextMessage)
				 {
					 
					 TextMessage tem = (TextMessage)message;
					 System.out.println("Message Received in MDB.....");
					 System.out.println("Msg Text: "+ tem.getText());

				 }
				 else
				 {
					 // Every non-text message is cast to BytesMessage; any other type throws here
					 // and is rolled back by the outer catch.
					 BytesMessage bytes_message = (BytesMessage) message;
					  // Assume the message contained a byte array
					  System.out.println("Message Received in MDB.....");
					   
					   
					   //read and print message data (binary)
					   StringBuffer stringbuffer = new StringBuffer();
					   try {
					    // The loop ends when readByte throws MessageEOFException at the end of the
					    // body; any other exception is rolled back by the outer catch.
					    while (true) {

					     //read a byte and build a String
					     stringbuffer.append((char) (bytes_message.readByte() & 0xFF));    
					    }
					   } catch (MessageEOFException exception) {

					    //Exception thrown at end
					    System.out.println("ENd of message");
					    byte[] bytes = stringbuffer.toString().getBytes(StandardCharsets.ISO_8859_1);
					    System.out.println("byteArray="+Arrays.toString(bytes));
					    String recvd_msg =new String(bytes, StandardCharsets.UTF_8);
					    
					    System.out.println("Message as string ="+ recvd_msg);
					    
					    
					   }

				 }

			}
	        catch (Exception  t) {
	        	 
	        	 // Failures are not rethrown; the transaction is marked rollback-only instead.
	        	 System.out.println("EXCEPTION:sfjkshfjkh"+t.getMessage());
	       	     // Rollback transaction
	        	 mdc.setRollbackOnly();

	      }
			catch (Throwable  t) {
	        	 
	        	 System.out.println("EXCEPTION:sfjkshfjkh"+t.getMessage());
	       	     // Rollback transaction
	        	 mdc.setRollbackOnly();

	      }


	      

}
}
